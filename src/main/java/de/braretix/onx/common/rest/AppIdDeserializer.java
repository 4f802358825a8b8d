/*
 * Reads a JSON string into an AppId for Jackson. It is the reading half of the pair that
 * AppIdSerializer completes, and JucoObjectMapper registers both.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.io.IOException;

public class AppIdDeserializer extends StdDeserializer<AppId> {

  private static final long serialVersionUID = 1L;

  public AppIdDeserializer() {
    super(AppId.class);
  }

  @Override
  public AppId deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    String value = _parseString(jp, ctxt);
    // When _parseString yields null, no AppId is built and null is returned.
    return value == null ? null : new AppId(value);
  }
}
