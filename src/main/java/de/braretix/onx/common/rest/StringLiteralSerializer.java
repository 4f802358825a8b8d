/*
 * Emits the wrapped value of a StringLiteral with writeString; JucoObjectMapper registers it for
 * output only.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class StringLiteralSerializer extends StdSerializer<StringLiteral> {

  private static final long serialVersionUID = 1L;

  public StringLiteralSerializer() {
    super(StringLiteral.class);
  }

  @Override
  public void serialize(StringLiteral value, JsonGenerator jgen, SerializerProvider provider)
      throws IOException, JsonGenerationException {
    // getValue is written unchanged, with writeString escaping quotes and control characters as
    // JSON requires.
    jgen.writeString(value.getValue());
  }
}
