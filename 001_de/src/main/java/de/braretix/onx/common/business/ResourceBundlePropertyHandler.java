/*
 * Serves property strings from Spring message bundles for the locale named by the domain, falling
 * back to defaults recorded when each property is initialised. initProperty stores each key's
 * default string in a map, and getPropertyStringRepresentation consults that map only when the
 * bundles have no message for the key. A flush-cache event clears the message source's cache, so
 * later lookups read the bundle files again.
 */
package de.braretix.onx.common.business;

import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.handler.AbstractPropertiesHandler;
import de.braretix.propeye.handler.InitPropertyException;
import de.braretix.propeye.property.Properties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.stereotype.Service;

@Service("resourceBundlePropertyHandler")
@ParametersAreNonnullByDefault
public class ResourceBundlePropertyHandler extends AbstractPropertiesHandler
		implements ServerEventHandler {

	/**
	 * Keyed by property key and filled by initProperty, so a key that was never initialised and is
	 * missing from the bundles gets the generic "No translation" text.
	 */
	private final Map<String, String> _default = new HashMap<>();
	private final ReloadableResourceBundleMessageSource _messageSource = messageSource(
			"locales/toro",
			"locales/toro_standard"
	);

	public String getPropertyStringRepresentation(
			final Class<? extends Properties> clazz,
			final String key,
			final String domain
	) {
		try {
			// The domain string is used as the locale's language. A missing key throws
			// NoSuchMessageException because code-as-default is turned off.
			return _messageSource.getMessage(key, null, new Locale(domain));
		} catch (final NoSuchMessageException e) {
			return _default.getOrDefault(key, "No translation for '" + key + "' found.");
		}
	}

	@Override
	public void initProperty(
			final Class<? extends Properties> clazz,
			final String key,
			final String defaultStringValue,
			final String description,
			final Class<?> returnType,
			final Class<? extends PropertyConverter<?>> converterClass,
			final String converterConfigString,
			final String arraySeparator
	) throws InitPropertyException {
		super.initProperty(
				clazz,
				key,
				defaultStringValue,
				description,
				returnType,
				converterClass,
				converterConfigString,
				arraySeparator
		);
		_default.put(key, defaultStringValue);
	}

	private static ReloadableResourceBundleMessageSource messageSource(final String... basenames) {
		final ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
		messageSource.setDefaultEncoding("UTF-8");
		messageSource.setBasenames(basenames);
		// With system-locale fallback off, a domain that has no bundle of its own resolves against
		// the English default locale, whatever locale the JVM runs with.
		messageSource.setFallbackToSystemLocale(false);
		messageSource.setDefaultLocale(Locale.ENGLISH);
		// Keeps missing keys throwing, so the catch in getPropertyStringRepresentation can apply
		// the recorded default instead of returning the key.
		messageSource.setUseCodeAsDefaultMessage(false);
		return messageSource;
	}

	@SuppressWarnings({"UnusedParameters", "unused"})
	@Subscribe
	public void onFlushCacheEvent(@Nonnull final FlushCacheEvent event) {
		// Drops the cached bundle contents, so edited bundle files take effect on the next lookup.
		_messageSource.clearCacheIncludingAncestors();
	}

}
