/*
 * Resolves and remembers the locale for HTTP requests, resolving at most once per request.
 * resolveLocale first checks a request-scoped attribute. It then falls back to getRequestLocale,
 * which tries the "locale" parameter, then the cookie, then Spring's Accept-Language resolver, and
 * caches the result on the request. setLocale and setLanguage accept only available language
 * codes, else the configured default, and write both the request cache and a long-lived cookie.
 * preHandle seeds the cookie when none is stored.
 */
package de.braretix.onx.common.presentation.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;

import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.common.shared.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

@Service
@Lazy(false)
@Primary
@ParametersAreNonnullByDefault
public class JucoLocaleResolverImpl implements JucoLocaleResolver {
    private static final String PERSISTED_LOCALE_COOKIE = "jc_locale";
    private static final String PERSISTED_LOCALE_ATTRIBUTE = "jc_request_locale";
    private final Settings _settings;
    private final LanguageService _languageService;
    private final AcceptHeaderLocaleResolver _delegateResolver;

    @Autowired
    public JucoLocaleResolverImpl(final Settings settings, final LanguageService languageService) {
        _settings = settings;
        _languageService = languageService;
        _delegateResolver = new AcceptHeaderLocaleResolver();

        // Supported locales are captured once here, while getRequestLocale queries the available
        // codes again on every call.
        final List<Locale> supportedLocales =
                _languageService.getAvailableLanguageCode().stream().map(Locale::new).collect(Collectors.toList());
        _delegateResolver.setSupportedLocales(supportedLocales);
        // The delegate uses this when the Accept-Language header yields no supported match; it is
        // fixed at construction, unlike getDefaultLocale, which reads the settings each time.
        _delegateResolver.setDefaultLocale(toLocale(_settings.defaultLanguage()));
    }

    @CheckForNull
    private static Locale getCachedLocale() {
        // Null outside a thread bound to a web request; then nothing is cached and every call
        // resolves afresh.
        final var requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes != null) {
            var cachedLocale = requestAttributes.getAttribute(PERSISTED_LOCALE_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
            if (cachedLocale instanceof Locale) {
                return (Locale) cachedLocale;
            }
        }
        return null;
    }

    private static void setAsCachedLocale(final Locale locale) {
        final var requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes != null) {
            requestAttributes.setAttribute(PERSISTED_LOCALE_ATTRIBUTE, locale, RequestAttributes.SCOPE_REQUEST);
        }
    }

    @Nonnull
    private static Locale toLocale(final String languageId) {
        return new Locale(languageId);
    }

    @Nonnull
    private Locale getDefaultLocale() {
        return toLocale(_settings.defaultLanguage());
    }

    @Nonnull
    private Locale getRequestLocale(final HttpServletRequest request) {
        final Set<String> availableLanguageCodes = _languageService.getAvailableLanguageCode();

        // Only an exact match counts: with available codes {"de","en"}, ?locale=en wins, while
        // ?locale=en_US falls through to the cookie.
        var requestedLocale = request.getParameter("locale");
        if (availableLanguageCodes.contains(requestedLocale)) {
            return toLocale(requestedLocale);
        }

        var cookieValue = getCookieValue(request);
        // A cookie naming a language that is no longer available is ignored, so removing a
        // language stops old cookies from selecting it.
        if (cookieValue != null && availableLanguageCodes.contains(cookieValue)) {
            return toLocale(cookieValue);
        }

        // Last resort: Spring matches the Accept-Language header against the supported locales set
        // in the constructor, falling back to the default locale.
        return _delegateResolver.resolveLocale(request);
    }

    @Override
    public Locale resolveLocale(final HttpServletRequest request) {
        // Returning the cached value first lets a locale set earlier in this request by setLocale
        // win over parameter, cookie and header.
        var cachedLocale = getCachedLocale();
        if (cachedLocale != null) {
            return cachedLocale;
        }

        var resolvedLocale = getRequestLocale(request);
        setAsCachedLocale(resolvedLocale);
        return resolvedLocale;
    }

    @Override
    public void setLocale(final HttpServletRequest request, final HttpServletResponse response, final Locale locale) {
        final String languageId;
        // Only the language part is checked, so de_DE passes when "de" is available and is cached
        // whole, while the cookie keeps just "de".
        if (locale != null) {
            languageId = locale.getLanguage();
        } else {
            languageId = null;
        }

        // only update when locale is known
        final Locale newLocale;
        if (_languageService.getAvailableLanguageCode().contains(languageId)) {
            newLocale = locale;
        } else {
            // as fallback use default
            newLocale = getDefaultLocale();
        }

        // Updating both the request cache and the cookie makes the rest of this request and later
        // requests see the same locale.
        setAsCachedLocale(newLocale);
        setCookieValue(request, response, newLocale);
    }

    @Override
    public void setLanguage(final HttpServletRequest request, final HttpServletResponse response,
                            final String languageId) {
        setLocale(request, response, languageId != null ? toLocale(languageId) : null);
    }

    @CheckForNull
    private String getCookieValue(final HttpServletRequest request) {
        return CookieUtil.getCookieValueOrNull(PERSISTED_LOCALE_COOKIE, request);
    }

    private void setCookieValue(final HttpServletRequest request, final HttpServletResponse response,
                                final Locale locale) {
        // The cookie stores only the language code and lives 356 days: 356 × 86,400 = 30,758,400
        // seconds, narrowed to int for the cookie API.
        CookieUtil.addCookie(PERSISTED_LOCALE_COOKIE, locale.getLanguage(),
                Numbers.longToInt(TimeUnit.DAYS.toSeconds(356)), request, response);
    }

    @Override
    public String resolveLanguage(final HttpServletRequest request) {
        return resolveLocale(request).getLanguage();
    }

    /**
     * Persists the resolved locale in a cookie if none has been stored yet.
     */
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler) {
        final var persistedLocale = this.getCookieValue(request);
        // A blank or missing cookie triggers one write with the resolved locale; an existing
        // cookie is left as is, so a ?locale= value does not overwrite it here.
        if (StringUtil.isBlank(persistedLocale)) {
            setCookieValue(request, response, resolveLocale(request));
        }

        return true;
    }
}
