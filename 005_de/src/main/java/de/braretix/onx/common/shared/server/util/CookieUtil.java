package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.Numbers;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.Nullable;

/**
 * Collection of methods for easier adding and deleting cookies
 *
 */
public final class CookieUtil {

    /**
     * Intended lifetime for cookies which are valid for a long time
     */
    public static final int LONG_LASTING_COOKIE_LIFETIME_SECONDS = Numbers.longToInt(TimeUnit.DAYS.toSeconds(365 - 9));

    private static final String COOKIE_PATH = "/";

    private static final String OBSOLETE_COOKIE_PATH = "/toro";

    // no instances
    private CookieUtil() {
    }

    /**
     * Adds a cookie with the specified <var>name</var> and <var>value</var>. The cooke is valid in the whole application
     * and will be marked secure if the <var>request</var> is secure. If the <var>name</var> is invalid, an
     * {@link IllegalArgumentException} as defined in {@link Cookie#Cookie(String, String)} is thrown.
     *
     * @param maxAgeSeconds
     *            defines the lives time of the cookie in seconds. Use 0 to delete a cookie, -1 to create a session
     *            cookie. For a persistent cookie use a positive value of the age in seconds. A session cookie does not
     *            have a max age value!
     */
    public static void addCookie(final String name, final String value, final int maxAgeSeconds,
            final HttpServletRequest request, final @Nullable HttpServletResponse response) {
        final Cookie c = new Cookie(name, value);
        c.setPath(COOKIE_PATH);
        c.setMaxAge(maxAgeSeconds);
        c.setSecure(request.isSecure());
        if (response != null) {
            response.addCookie(c);
        }
    }

    /**
     * Removes the cookie with the specified <var>name</var> from the <var>response</var>
     */
    public static void removeCookie(final String name, final HttpServletRequest request,
            final HttpServletResponse response) {
        final Cookie cookie = getCookie(name, request);
        if (cookie != null) {
            removeCookie(cookie, response);
        }
    }

    /**
     * Removes the specified <var>cookie</var> from the <var>response</var>
     */
    public static void removeCookie(final Cookie cookie, final HttpServletResponse response) {
        final Cookie deleteCookie = (Cookie) cookie.clone();
        deleteCookie.setMaxAge(0);
        deleteCookie.setValue("");
        deleteCookie.setPath(COOKIE_PATH);
        response.addCookie(deleteCookie);

        // remove the cookie on the obsolete path as well
        final Cookie deleteCookieObsolete = (Cookie) deleteCookie.clone();
        deleteCookieObsolete.setPath(OBSOLETE_COOKIE_PATH);
        response.addCookie(deleteCookieObsolete);
    }

    public static @Nullable Cookie getCookie(final String name, final HttpServletRequest request) {
        if (name == null) {
            return null;
        }
        final Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (final Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    public static final class CookieBakery {
        private final Cookie _cookie;

        CookieBakery(final String name, final String value) {
            _cookie = new Cookie(name, value);
            _cookie.setPath(COOKIE_PATH);
        }

        public CookieBakery maxAge(final int maxAge) {
            _cookie.setMaxAge(maxAge);
            return this;
        }

        public CookieBakery httpOnly(final boolean httpOnly) {
            _cookie.setHttpOnly(httpOnly);
            return this;
        }

        public CookieBakery request(final HttpServletRequest request) {
            _cookie.setSecure(request.isSecure());
            return this;
        }

        public CookieBakery path(final String path) {
            _cookie.setPath(path);
            return this;
        }

        public void add(final HttpServletResponse response) {
            response.addCookie(_cookie);
        }
    }

    public static CookieBakery newCookie(final String name, final String value) {
        return new CookieBakery(name, value);
    }
}
