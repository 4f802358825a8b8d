/*
 * Turns a JSON object back into an ExternalLoginAuthenticationToken. It reads the object as a tree
 * and hands its "token" field to the token's constructor, reversing what the matching serializer
 * writes.
 */
package de.braretix.onx.security.model.jackson2;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.braretix.jackson2.JsonSerdesUtil;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import java.io.IOException;

/**
 * Jackson JSON deserializer for {@link ExternalLoginAuthenticationToken}
 */
public class ExternalLoginAuthenticationTokenDeserializer
        extends JsonDeserializer<ExternalLoginAuthenticationToken> {

    @Override
    public ExternalLoginAuthenticationToken deserialize(final JsonParser jp,
            final DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        // Only the "token" field is read, and through the Nonnull reader; any other fields in the
        // tree are not looked at.
        return new ExternalLoginAuthenticationToken(
                JsonSerdesUtil.readStringNonnull(JsonSerdesUtil.readTree(jp), "token"));
    }

}
