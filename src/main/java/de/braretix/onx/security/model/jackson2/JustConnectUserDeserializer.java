/*
 * Rebuilds a JustConnectUser from a JSON object. It reads the object as a tree and maps its named
 * fields, in the constructor's order, onto the user's constructor. Profile id, username, the four
 * account flags and the authorities go through the Nonnull readers, while password and tenant id
 * use the plain reader. Each authorities element is read as a string and wrapped in a
 * SimpleGrantedAuthority.
 */
package de.braretix.onx.security.model.jackson2;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.braretix.jackson2.JsonSerdesUtil;
import de.braretix.onx.security.model.JustConnectUser;

import java.io.IOException;

import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Jackson JSON deserializer for {@link JustConnectUser}
 */
public class JustConnectUserDeserializer extends JsonDeserializer<JustConnectUser> {

    @Override
    public JustConnectUser deserialize(final JsonParser jp, final DeserializationContext ctxt)
            throws IOException {
        final JsonNode jsonNode = JsonSerdesUtil.readTree(jp);

        // The password, like the tenant id below, is read without the Nonnull variant.
        final String password = JsonSerdesUtil.readString(jsonNode, "password");

        // The user's id comes from "profileId"; the "id" field, which the serializer also writes,
        // is not read here.
        return new JustConnectUser(JsonSerdesUtil.readStringNonnull(jsonNode, "profileId"),
                JsonSerdesUtil.readStringNonnull(jsonNode, "username"),
                password,
                JsonSerdesUtil.readSetNonnull(jsonNode, "authorities",
                    (value) -> new SimpleGrantedAuthority(JsonSerdesUtil.readStringNonnull(value))),
                JsonSerdesUtil.readBooleanNonnull(jsonNode, "accountNonExpired"),
                JsonSerdesUtil.readBooleanNonnull(jsonNode, "accountNonLocked"),
                JsonSerdesUtil.readBooleanNonnull(jsonNode, "credentialsNonExpired"),
                JsonSerdesUtil.readBooleanNonnull(jsonNode, "enabled"),
                JsonSerdesUtil.readString(jsonNode, "tenantId"));
    }

}
