package de.braretix.onx.common.presentation.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.springframework.web.servlet.LocaleResolver;

/**
 * A {@link LocaleResolver} that also works with plain language codes. It determines the user locale
 * firstly by the "locale" request parameter and secondly by the "Accept-Language" HTTP header; the
 * resolved locale is cached per request.
 */
public interface JucoLocaleResolver extends LocaleResolver {

  /**
   * @return the language code of the locale resolved for the request.
   */
  @NonNull
  String resolveLanguage(@NonNull HttpServletRequest request);

  /**
   * Sets the locale of the given language code; an unavailable or null code gives the default
   * language.
   */
  void setLanguage(@NonNull HttpServletRequest request, @Nullable HttpServletResponse response, @Nullable String languageId);
}
