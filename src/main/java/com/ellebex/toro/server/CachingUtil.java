package com.ellebex.toro.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Sets the HTTP caching headers of a response.
 */
public final class CachingUtil
{
	/**
	 * One year in seconds, the longest caching duration HTTP/1.1 caches should honour.
	 */
	public static final long CACHING_DURATION_ONE_YEAR = TimeUnit.DAYS.toSeconds(365);

	private CachingUtil()
	{
		// only static utility
	}

	/**
	 * Forbids any caching of the response, by browsers and proxies alike.
	 */
	public static void setNoCache(@Nonnull final HttpServletRequest request, @Nonnull final HttpServletResponse response)
	{
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, max-age=0");
		// HTTP/1.0 clients
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0L);
	}

	/**
	 * Allows public caching of the response for the given duration.
	 *
	 * @param durationSeconds caching duration in seconds
	 */
	public static void setCache(@Nonnull final HttpServletRequest request, @Nonnull final HttpServletResponse response,
			final long durationSeconds)
	{
		response.setHeader("Cache-Control", "public, max-age=" + durationSeconds);
		// a no-cache pragma set earlier would override the Cache-Control header for HTTP/1.0 clients
		response.setHeader("Pragma", "");
		response.setDateHeader("Expires", System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(durationSeconds));
	}
}
