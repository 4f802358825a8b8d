/*
 * Reads a TaskFilterId from a JSON string by delegating to TaskFilterIds.fromString, the
 * counterpart of the asString output of TaskFilterIdSerializer.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskFilterIds;

import java.io.IOException;

public class TaskFilterIdDeserializer extends StdDeserializer<TaskFilterId> {

  private static final long serialVersionUID = 1L;

  public TaskFilterIdDeserializer() {
    super(TaskFilterId.class);
  }

  @Override
  public TaskFilterId deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    String value = _parseString(jp, ctxt);
    // Whatever fromString returns is handed to Jackson unchanged; no check on the text happens
    // here.
    return TaskFilterIds.fromString(value);
  }
}
