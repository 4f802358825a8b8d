package de.braretix.onx.common.presentation.server;

import de.braretix.onx.common.shared.server.util.CookieUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jspecify.annotations.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * The Cookie jc_locale is outdated and therefore this interceptor removes the Cookie on every request, so new requests won't have the cookie anymore.
 */
@Component
@Deprecated
public class ObsoleteLocaleCookieCleanupInterceptor implements HandlerInterceptor {

  private static final String OBSOLETE_LOCALE_COOKIE = "jc_locale";

  /**
   * Runs before each handler it is registered for and always returns true, so removing the cookie
   * never stops a request.
   */
  @Override
  public boolean preHandle(final @NonNull HttpServletRequest request, final @NonNull HttpServletResponse response, final @NonNull Object handler) {
    CookieUtil.removeCookie(OBSOLETE_LOCALE_COOKIE, request, response);
    return true;
  }
}
