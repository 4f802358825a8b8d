/*
 * Writes a TaskFilterId as the JSON string from asString, which TaskFilterIdDeserializer later
 * feeds to TaskFilterIds.fromString.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.tasks.shared.model.TaskFilterId;

import java.io.IOException;

public class TaskFilterIdSerializer extends StdSerializer<TaskFilterId> {

  private static final long serialVersionUID = 1L;

  public TaskFilterIdSerializer() {
    super(TaskFilterId.class);
  }

  @Override
  public void serialize(TaskFilterId value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    // asString has to stay in a form fromString accepts, or ids written here cannot be read back.
    jgen.writeString(value.asString());
  }
}
