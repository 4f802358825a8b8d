/*
 * Writes a ProfileRole as a JSON field name. JucoObjectMapper installs it as a key serializer, so
 * it runs for map keys, not values.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.authorization.business.ProfileRole;

import java.io.IOException;

public class ProfileRoleKeySerializer extends StdSerializer<ProfileRole> {

  private static final long serialVersionUID = 1L;

  public ProfileRoleKeySerializer() {
    super(ProfileRole.class);
  }

  @Override
  public void serialize(ProfileRole value, JsonGenerator jgen, SerializerProvider provider)
      throws IOException {
    // A key serializer must emit the name of the next field rather than a value, hence
    // writeFieldName.
    jgen.writeFieldName(value.getName());
  }
}
