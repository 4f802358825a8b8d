package de.braretix.onx.common.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

/**
 * This implementation of {@link LocaleResolver} will determine the user locale firstly by the "locale" request parameter and secondly by the "Accept-Language" HTTP header. The resolved locale is cached per request.
 */
@Service
@Lazy(false)
@Primary
public class JucoLocaleResolver implements LocaleResolver {
  /**
   * Key of the request-scoped attribute that caches the locale, so later calls in the same
   * request, and any value stored by setLocale, win over the parameter and header.
   */
  private static final String PERSISTED_LOCALE_ATTRIBUTE = "jc_request_locale";

  private final Settings _settings;
  private final LanguageService _languageService;
  private final AcceptHeaderLocaleResolver _delegateResolver;

  @Autowired
  public JucoLocaleResolver(final Settings settings, final LanguageService languageService) {
    _settings = settings;
    _languageService = languageService;
    _delegateResolver = new AcceptHeaderLocaleResolver();

    // The delegate's supported list is built once here, while the "locale" parameter is checked
    // against the service on every call. An Accept-Language value outside this list resolves to
    // the default locale set below.
    final List<Locale> supportedLocales = _languageService.getAvailableLanguageCode().stream().map(Locale::new).collect(Collectors.toList());
    _delegateResolver.setSupportedLocales(supportedLocales);
    _delegateResolver.setDefaultLocale(toLocale(_settings.defaultLanguage()));
  }

  /**
   * Returns null outside a request context, or when the attribute is missing or not a Locale.
   */
  private static @Nullable Locale getCachedLocale() {
    final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
    if (requestAttributes != null) {
      final Object attribute = requestAttributes.getAttribute(PERSISTED_LOCALE_ATTRIBUTE, RequestAttributes.SCOPE_REQUEST);
      if (attribute instanceof Locale) {
        return (Locale) attribute;
      }
    }
    return null;
  }

  /**
   * Does nothing outside a request context, so nothing is cached there.
   */
  private static void setAsCachedLocale(final Locale locale) {
    final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
    if (requestAttributes != null) {
      requestAttributes.setAttribute(PERSISTED_LOCALE_ATTRIBUTE, locale, RequestAttributes.SCOPE_REQUEST);
    }
  }

  private static Locale toLocale(final String languageId) {
    return Locale.of(languageId);
  }

  private Locale getRequestLocale(final HttpServletRequest request) {
    final Set<String> availableLanguageCodes = _languageService.getAvailableLanguageCode();

    final String requestedLocale = request.getParameter("locale");

    // The parameter must equal an available code exactly; for example, with "de" available,
    // "de-DE" or "DE" falls through to the Accept-Language header.
    if (availableLanguageCodes.contains(requestedLocale)) {
      return toLocale(requestedLocale);
    } else {
      return _delegateResolver.resolveLocale(request);
    }
  }

  @Override
  public Locale resolveLocale(final @NonNull HttpServletRequest request) {
    // The first call in a request resolves and stores the locale, so the parameter and header are
    // read only once per request.
    final Locale cachedLocale = getCachedLocale();
    if (cachedLocale != null) {
      return cachedLocale;
    }
    final Locale resolvedLocale = getRequestLocale(request);
    setAsCachedLocale(resolvedLocale);
    return resolvedLocale;
  }

  @Override
  public void setLocale(final @NonNull HttpServletRequest request, @Nullable final HttpServletResponse response, @Nullable final Locale locale) {
    final String languageId = locale != null ? locale.getLanguage() : null;

    // The full locale, including any country, is kept when its language is available, e.g. de_AT
    // with "de" available; anything else, including null, becomes the default locale.
    final Locale newLocale = _languageService.getAvailableLanguageCode().contains(languageId) ? Objects.requireNonNull(locale) : getDefaultLocale();

    setAsCachedLocale(newLocale);
  }

  private Locale getDefaultLocale() {
    return toLocale(_settings.defaultLanguage());
  }
}
