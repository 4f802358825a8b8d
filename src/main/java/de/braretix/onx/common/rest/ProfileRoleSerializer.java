package de.braretix.onx.common.rest;

import de.braretix.onx.authorization.business.ProfileRole;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

public class ProfileRoleSerializer extends StdSerializer<ProfileRole> {
    public ProfileRoleSerializer() {
        super(ProfileRole.class);
    }

    @Override
    public void serialize(final ProfileRole value, final JsonGenerator gen, final SerializationContext ctxt)
            throws JacksonException {
        // Registered as key serializer, so it writes the field name getName(). The key
        // deserializer reads keys through ProfileRole.parse, so both must agree on this text form.
        gen.writeName(value.getName());
    }
}
