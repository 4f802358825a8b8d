/*
 * Writes a JustConnectUser as flat JSON fields: the profile id, username, optional password, four
 * account flags and the authorities as an array of names. serialize emits only these fields.
 * serializeWithType wraps them in the type prefix and suffix, so the typed path yields a complete
 * object.
 */
package de.braretix.onx.security.model.jackson2;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import de.braretix.jackson2.JsonSerdesUtil;
import de.braretix.onx.security.model.JustConnectUser;

import java.io.IOException;

/**
 * Jackson JSON serializer for {@link JustConnectUser}
 */
public class JustConnectUserSerializer extends JsonSerializer<JustConnectUser> {

    @Override
    public void serialize(final JustConnectUser user, final JsonGenerator gen, final SerializerProvider provider)
            throws IOException {
        JsonSerdesUtil.writeString(gen, "profileId", user.getProfileId());
        // The profile id is written twice, under "profileId" and "id"; the deserializer reads it
        // back only from "profileId".
        JsonSerdesUtil.writeString(gen, "id", user.getProfileId());
        JsonSerdesUtil.writeString(gen, "username", user.getUsername());
        // The password uses the optional writer, matching the deserializer, which reads it with
        // the plain rather than the Nonnull reader.
        JsonSerdesUtil.writeOptionalString(gen, "password", user.getPassword());
        JsonSerdesUtil.writeBoolean(gen, "accountNonExpired", user.isAccountNonExpired());
        JsonSerdesUtil.writeBoolean(gen, "accountNonLocked", user.isAccountNonLocked());
        JsonSerdesUtil.writeBoolean(gen, "credentialsNonExpired", user.isCredentialsNonExpired());
        JsonSerdesUtil.writeBoolean(gen, "enabled", user.isEnabled());
        // Each GrantedAuthority is reduced to its authority string, and the deserializer wraps
        // each string in a SimpleGrantedAuthority. Any other GrantedAuthority type therefore comes
        // back as a SimpleGrantedAuthority.
        JsonSerdesUtil.writeStringArray(gen, "authorities", user.getAuthorities(), a -> a.getAuthority());
    }

    @Override
    public void serializeWithType(final JustConnectUser user, final JsonGenerator gen,
            final SerializerProvider provider, final TypeSerializer typeSer)
            throws IOException {
        typeSer.writeTypePrefixForObject(user, gen);
        serialize(user, gen, provider);
        typeSer.writeTypeSuffixForObject(user, gen);
    }

}
