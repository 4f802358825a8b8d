/*
 * Builds, reads and expires servlet cookies. New cookies come either from addCookie in one call or
 * from the CookieBakery returned by newCookie, whose chained setters adjust a single Cookie before
 * add writes it to the response; both start with the path "/". Lookups scan the request's cookies
 * by exact name, and removal sends expired, empty copies of a found cookie for both "/" and the
 * second configured path.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.Numbers;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.Nullable;

/**
 * This is the util class for handling cookies.
 */
public final class CookieUtil {

    /**
     * 356 days counted in seconds, for use as a max age; the day count is converted as a long and
     * then passed through Numbers.longToInt.
     */
    public static final int LONG_LASTING_COOKIE_LIFETIME_SECONDS = Numbers.longToInt(TimeUnit.DAYS.toSeconds(356));
    private static final String COOKIE_PATH = "/";
    private static final String OBSOLETE_COOKIE_PATH = "/toro";

    /**
     * Chained builder around one Cookie: each setter changes it and returns this, so later calls
     * override earlier ones, as path does for the constructor's "/".
     */
    public static final class CookieBakery {

        private final Cookie _cookie;

        CookieBakery(String name, String value) {
            _cookie = new Cookie(name, value);
            _cookie.setPath(COOKIE_PATH);
        }

        public CookieBakery maxAge(int maxAge) {
            _cookie.setMaxAge(maxAge);
            return this;
        }

        public CookieBakery httpOnly(boolean httpOnly) {
            _cookie.setHttpOnly(httpOnly);
            return this;
        }

        /**
         * Marks the cookie secure exactly when the given request arrived over a secure channel.
         */
        public CookieBakery request(HttpServletRequest request) {
            _cookie.setSecure(request.isSecure());
            return this;
        }

        public CookieBakery path(String path) {
            _cookie.setPath(path);
            return this;
        }

        /**
         * Can be called more than once, and each call adds the same Cookie object again.
         */
        public void add(HttpServletResponse response) {
            response.addCookie(_cookie);
        }

    }

    private CookieUtil() {
        // don't instantiate me
    }

    public static void addCookie(String name, String value, int maxAgeSeconds, HttpServletRequest request,
            @Nullable HttpServletResponse response) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(COOKIE_PATH);
        cookie.setMaxAge(maxAgeSeconds);
        cookie.setSecure(request.isSecure());

        // With a null response the cookie is still built, but nothing is sent.
        if (response != null) {
            response.addCookie(cookie);
        }
    }

    public static void removeCookie(String name, HttpServletRequest request, HttpServletResponse response) {
        Cookie cookie = getCookie(name, request);
        if (cookie != null) {
            removeCookie(cookie, response);
        }
    }

    public static void removeCookie(Cookie cookie, HttpServletResponse response) {
        // The clone leaves the request's cookie unchanged, and a max age of 0 tells the browser to
        // drop it.
        Cookie deleteCookie = (Cookie) cookie.clone();
        deleteCookie.setMaxAge(0);
        deleteCookie.setValue("");
        deleteCookie.setPath(COOKIE_PATH);

        response.addCookie(deleteCookie);

        // Also try to delete the occurence of this cookie that was created with
        // the obsolete cookie path.
        Cookie deleteCookieObsolete = (Cookie) deleteCookie.clone();
        // A cookie is matched by name and path, so each path needs its own expiring copy.
        deleteCookieObsolete.setPath(OBSOLETE_COOKIE_PATH);
        response.addCookie(deleteCookieObsolete);
    }

    @Nullable
    public static String getCookieValueOrNull(String name, HttpServletRequest request) {
        Cookie cookie = getCookie(name, request);
        return (cookie != null) ? cookie.getValue() : null;
    }

    @Nullable
    public static Cookie getCookie(String name, HttpServletRequest request) {
        if (name == null) {
            return null;
        }

        // getCookies may return null when the request carries no cookies; otherwise the first
        // cookie with a matching name wins, even if duplicates exist.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie;
                }
            }
        }

        return null;
    }

    public static CookieBakery newCookie(String name, String value) {
        return new CookieBakery(name, value);
    }

}
