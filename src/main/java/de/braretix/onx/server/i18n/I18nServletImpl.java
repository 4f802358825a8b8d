package de.braretix.onx.server.i18n;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.server.CachingUtil;
import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.cache.SingleValueCache;
import de.braretix.onx.common.cache.SingleValueWarmedUpCacheFactory;
import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.MD5Util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Servlet for providing a JavaScript dictionary for GWT client code.
 * <p>
 * The servlet provides different versions of each requested language:
 * <ul>
 * <li>one version of already translated values
 * <li>one version showing the raw property keys
 * </ul>
 * <p>
 * The state of all currently used texts is held in a warmed-up cache which is
 * invalidated on config file changes and cache flushes.
 */
@Service("i18nServlet")
public class I18nServletImpl implements ServerEventHandler, I18nServlet, Controller
{
	private final SingleValueCache<I18nServletState> _stateCache;

	private final I18nService _i18nService;
	private final Settings _settings;
	private final JucoLocaleResolver _localeResolver;
	private static final long TIME_TO_WAIT = 1000L;

	@Autowired
	@ParametersAreNonnullByDefault
	public I18nServletImpl(final I18nService i18nService,
			final SingleValueWarmedUpCacheFactory singleValueWarmedUpCacheFactory, final Settings settings,
			final JucoLocaleResolver localeResolver)
	{
		_i18nService = i18nService;
		_settings = settings;
		_localeResolver = localeResolver;
		// The supplier below builds the whole state, and the event handlers invalidate it.
		_stateCache = singleValueWarmedUpCacheFactory.create("i18nservlet", TIME_TO_WAIT, new I18nServletStateSupplier());
	}

	/**
	 * Both dictionary variants are always built together, so they share one hash.
	 */
	private static class I18nServletState
	{
		private final I18nServletTranslations _translations;
		private final I18nServletTranslations _displayPropertiesTranslations;

		public I18nServletState(@Nonnull final I18nServletTranslations translations,
				@Nonnull final I18nServletTranslations displayPropertiesTranslations)
		{
			_translations = translations;
			_displayPropertiesTranslations = displayPropertiesTranslations;
		}
	}

	private static class I18nServletTranslations
	{

		/**
		 * A hash over all languages delivered by this object. Requests with a
		 * different hash are redirected to the current one, so clients reload
		 * whenever the i18n texts changed.
		 */
		private final String _hash;
		/**
		 * Keyed by the language strings from getAvailableLanguages().
		 */
		private final ImmutableMap<String, String> _contentByLocaleMap;
		private final String _fallbackContent;
		private final boolean _displayProperties;

		I18nServletTranslations(
				@Nonnull final ImmutableMap<String, String> contentByLocaleMap,
				@Nonnull final String fallbackContent,
				@Nullable final String hash,
				final boolean displayProperties)
		{
			_contentByLocaleMap = contentByLocaleMap;
			_fallbackContent = fallbackContent;
			_displayProperties = displayProperties;
			// With no hash given, it is derived from all content. Each locale is hashed together
			// with its key, so moving a text to another locale changes the result. XOR makes the
			// order of entries irrelevant.
			if (hash == null)
			{
				byte[] md5 = MD5Util.getUtf8ByteHash(fallbackContent);

				for (final Map.Entry<String, String> content : _contentByLocaleMap.entrySet())
				{
					md5 = xor(md5, MD5Util.getUtf8ByteHash(content.getKey() + content.getValue()));
				}
				_hash = Base64Util.encode(md5);
			}
			else
			{
				_hash = hash;
			}
		}

	}

	/**
	 * xors the two byte arrays, resulting in an array of the length of the
	 * longer array, never null. Missing bytes of the shorter array count as 0.
	 */
	@Nonnull
	@VisibleForTesting
	static byte[] xor(@Nonnull final byte[] a, @Nonnull final byte[] b)
	{
		// For a = {1, 2, 3} and b = {1}, the result is {0, 2, 3}.
		final byte[] result = new byte[Math.max(a.length, b.length)];
		for (int i = 0; i < result.length; i++)
		{
			final byte av = i >= a.length ? (byte) 0 : a[i];
			final byte bv = i >= b.length ? (byte) 0 : b[i];
			// Bytes are promoted to int before XOR. The cast keeps the low 8 bits, which hold the
			// correct byte result.
			final int rv = av ^ bv;
			result[i] = (byte) rv;
		}
		return result;
	}

	@Override
	public ModelAndView handleRequest(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException
	{
		final String locale = _localeResolver.resolveLanguage(request);
		final String hash = StringUtils.trimToNull(request.getParameter("hash"));

		if (!StringUtils.isBlank(request.getParameter("displayPropertyKeys")))
		{
			handleRequest(_stateCache.get()._displayPropertiesTranslations, request, response, locale, hash);
		}
		else
		{
			handleRequest(_stateCache.get()._translations, request, response, locale, hash);
		}

		// Null tells Spring MVC the response has already been written here.
		return null;
	}

	/**
	 * Writes the dictionary for the given locale, redirecting to the URL with
	 * the current hash if the requested hash differs.
	 */
	public void handleRequest(@Nonnull final I18nServletTranslations state, @Nonnull final HttpServletRequest request,
			@Nonnull final HttpServletResponse response, @Nonnull final String locale, @Nonnull final String hash)
			throws IOException
	{

		{
			final String contentFromMap;
			final String realLocale;
			// An unknown locale gets the fallback content and no response locale.
			contentFromMap = state._contentByLocaleMap.get(locale);
			final String content;
			if (contentFromMap != null)
			{
				// okay, we know about the locale, use that
				response.setLocale(new Locale(locale));
				content = contentFromMap;
				realLocale = locale;
			}
			else
			{
				// fallback in case of missing locale
				content = state._fallbackContent;
				realLocale = null;
			}

			// A missing or different hash gets a 302 to the current hash. The body is still
			// written below. equalsIgnoreCase(null) is false, so a missing hash always redirects.
			if (!state._hash.equalsIgnoreCase(hash))
			{
				response.setStatus(HttpServletResponse.SC_FOUND);
				final StringBuffer redirect = request.getRequestURL().append("?");
				if (realLocale != null)
				{
					// The locale is added only when known, so an unknown locale falls back again
					// after the redirect.
					redirect.append("locale=").append(realLocale).append(
							'&');
				}
				redirect.append("hash=").append(state._hash);
				if (state._displayProperties)
				{
					redirect.append("&displayPropertyKeys");
				}
				response.setHeader("Location", redirect.toString());
			}
			else
			{
				// happy case
				response.setStatus(HttpServletResponse.SC_OK);
			}

			response.setContentType("text/javascript");
			response.setCharacterEncoding(Charsets.UTF_8.displayName());
			// Caching for a year works because the URL carries the content hash. Changed texts
			// produce a new hash and therefore a new URL.
			CachingUtil.setCache(request, response, CachingUtil.CACHING_DURATION_ONE_YEAR);

			PrintWriter writer = null;
			try
			{
				writer = response.getWriter();
				writer.append(content);
			}
			finally
			{
				// Closes the writer even when append fails; close errors are ignored.
				IOUtils.closeQuietly(writer);
			}
		}

	}

	@Override
	public String getCurrentHash()
	{
		// Clients get the hash of the translated variant, which the raw-key variant shares.
		return _stateCache.get()._translations._hash;
	}

	private final class I18nServletStateSupplier implements Supplier<I18nServletState>
	{
		@Override
		public I18nServletState get()
		{
			// The raw-key variant reuses this hash, so switching between variants never changes
			// the URL hash.
			final I18nServletTranslations translations = createNewTranslations(false, null);
			final I18nServletTranslations displayPropertiesTranslations =
					createNewTranslations(true, translations._hash);
			return new I18nServletState(translations, displayPropertiesTranslations);

		}

		@Nonnull
		private I18nServletTranslations createNewTranslations(final boolean displayProperties,
				@Nullable final String hash)
		{
			final ImmutableMap.Builder<String, String> newMap = ImmutableMap.builder();

			// build a map for all supported locales
			for (final String lang : _i18nService.getAvailableLanguages())
			{
				final String javaScriptDictionaryString =
						_i18nService.getJavaScriptDictionaryString(lang, displayProperties);

				newMap.put(lang, javaScriptDictionaryString);
			}

			final ImmutableMap<String, String> contentByLocaleMap = newMap.build();

			// test for existence of default language bundle
			final String contentForDefaultLanguage = contentByLocaleMap.get(_settings.defaultLanguage());

			final String fallbackContent;
			// Blank content counts as missing. With no available languages at all, Iterables.get
			// throws IndexOutOfBoundsException and no state is built.
			if (StringUtils.isNotBlank(contentForDefaultLanguage))
			{
				fallbackContent = contentForDefaultLanguage;
			}
			else
			{
				// the default bundle is toast, we need another fallback
				// we return the first one we see
				fallbackContent = Iterables.get(contentByLocaleMap.values(), 0);
			}
			return new I18nServletTranslations(contentByLocaleMap, fallbackContent, hash, displayProperties);

		}
	}

	/**
	 * Config changes and cache flushes both discard the state. The next access rebuilds it, along
	 * with its hash if the texts changed.
	 */
	@Subscribe
	public void onConfigFileChanged(@Nonnull final ConfigFileChangeEvent event)
	{
		_stateCache.invalidate();
	}

	@Subscribe
	public void onFlushCacheEvent(@Nonnull final FlushCacheEvent event)
	{
		_stateCache.invalidate();
	}

}
