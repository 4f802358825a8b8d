/*
 * Writes a SectionId as a JSON string from its toString. JucoObjectMapper registers it for writing
 * only, with no matching deserializer.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.newszoom.shared.model.SectionId;

import java.io.IOException;

public class SectionIdSerializer extends StdSerializer<SectionId> {

  private static final long serialVersionUID = 1L;

  /**
   * Package-private, so only code in this package, such as JucoObjectMapper, can create it.
   */
  SectionIdSerializer() {
    super(SectionId.class);
  }

  @Override
  public void serialize(SectionId value, JsonGenerator jgen, SerializerProvider provider)
      throws IOException {
    jgen.writeString(value.toString());
  }
}
