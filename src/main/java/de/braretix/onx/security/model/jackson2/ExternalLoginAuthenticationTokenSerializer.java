/*
 * Writes an ExternalLoginAuthenticationToken as one "token" field, the single field the matching
 * deserializer reads back. serialize emits that field with no start or end of object around it; on
 * the typed path the type serializer's prefix and suffix supply that wrapper.
 */
package de.braretix.onx.security.model.jackson2;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import de.braretix.jackson2.JsonSerdesUtil;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import java.io.IOException;

/**
 * Jackson JSON serializer for {@link ExternalLoginAuthenticationToken}
 */
public class ExternalLoginAuthenticationTokenSerializer extends JsonSerializer<ExternalLoginAuthenticationToken> {

	@Override
	public void serialize(final ExternalLoginAuthenticationToken token, final JsonGenerator gen,
			final SerializerProvider provider) throws IOException {
		JsonSerdesUtil.writeString(gen, "token", token.getToken());
	}

	@Override
	public void serializeWithType(final ExternalLoginAuthenticationToken token, final JsonGenerator gen,
			final SerializerProvider provider, final TypeSerializer typeSer) throws IOException {
		// The prefix must come before the fields and the suffix after them, so the token field
		// ends up inside the typed wrapper.
		typeSer.writeTypePrefixForObject(token, gen);
		serialize(token, gen, provider);
		typeSer.writeTypeSuffixForObject(token, gen);
	}

}
