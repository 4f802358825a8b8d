/*
 * Reads a NotificationId from a JSON string, recovering its number with GlobalId.parseId from the
 * typed string that LongIdSerializer writes for this id.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.io.IOException;

public class NotificationIdDeserializer extends StdDeserializer<NotificationId> {

  private static final long serialVersionUID = 1L;

  public NotificationIdDeserializer() {
    super(NotificationId.class);
  }

  @Override
  public NotificationId deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    String value = _parseString(jp, ctxt);
    Long id = GlobalId.parseId(value);
    // If GlobalId.parseId returns null, deserialization fails with an IOException that carries the
    // input, rather than yielding a null id.
    if (id == null) {
      throw new IOException("Unexpected null for ID " + value);
    }
    return new NotificationId(id.longValue());
  }
}
