/*
 * Resolves Spring placeholders such as ${api.root} in strings, using the resolver that Spring
 * passes in when it sets up this bean. resolvePlaceholder can only be used after that injection.
 */
package de.braretix.connect.api.util;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.EmbeddedValueResolverAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringValueResolver;

@Service
@ParametersAreNonnullByDefault
public class ApiUriService implements EmbeddedValueResolverAware {

	private StringValueResolver _resolver;

	@Nonnull
	public String resolvePlaceholder(final String withPlaceholder) {
		return _resolver.resolveStringValue(withPlaceholder);
	}

	@Override
	public void setEmbeddedValueResolver(final StringValueResolver resolver) {
		// Spring calls this during bean initialisation. Until then _resolver is null.
		_resolver = resolver;
	}

}
