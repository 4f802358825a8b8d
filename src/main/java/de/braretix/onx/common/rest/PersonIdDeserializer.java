/*
 * Reads a PersonId from the typed JSON string written by LongIdSerializer, taking the numeric part
 * through GlobalId.parseId.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.IOException;

public class PersonIdDeserializer extends StdDeserializer<PersonId> {

  private static final long serialVersionUID = 1L;

  public PersonIdDeserializer() {
    super(PersonId.class);
  }

  @Override
  public PersonId deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    String value = _parseString(jp, ctxt);
    Long id = GlobalId.parseId(value);
    // A null from parseId stops reading with an IOException naming the offending text, so no
    // PersonId is built without a number.
    if (id == null) {
      throw new IOException("Unexpected null for ID " + value);
    }
    return new PersonId(id.longValue());
  }
}
