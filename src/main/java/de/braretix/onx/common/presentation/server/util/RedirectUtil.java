package de.braretix.onx.common.presentation.server.util;

import com.ellebex.toro.server.CachingUtil;
import com.google.common.base.Charsets;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

public class RedirectUtil {
  /**
   * Redirect to the HTML resource page, with the URL-encoded token as hash if it is not blank.
   *
   * @param request  the request
   * @param response the response
   * @param token    the token to redirect to or <code>null</code>
   * @param <T>      return type, just for signature convenience
   * @return <code>null</code>
   */
  public static <T> @Nullable T redirectToToken(final HttpServletRequest request, final HttpServletResponse response, final @Nullable String token) {
    try {
      // The token goes into the URL fragment. URLEncoder uses form encoding, so token "a b" gives
      // "/resource/html#a+b". A null, empty or whitespace-only token gives plain "/resource/html".
      final String path = "/resource/html" + (StringUtils.isNotBlank(token) ? "#" + URLEncoder.encode(token, Charsets.UTF_8.name()) : "");
      return redirectToPath(request, response, path);
    } catch (final UnsupportedEncodingException e) {
      // UTF-8 is always available on the platform, so this branch is not expected to run.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sends a 307, so the method and body are kept. The context path is prepended: context "/app"
   * and path "/x" give Location "/app/x". Returns null so a handler of any return type can return
   * this call.
   */
  public static <T> @Nullable T redirectToPath(final HttpServletRequest request, final HttpServletResponse response, final String path) {
    final String redirectPath = request.getContextPath() + path;

    CachingUtil.setNoCache(request, response);
    response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
    response.setHeader("Location", redirectPath);

    return null;
  }
}
