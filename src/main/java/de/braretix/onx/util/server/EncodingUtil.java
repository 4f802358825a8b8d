package de.braretix.onx.util.server;

import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to en-/decode URL/URI.
 *
 */
public final class EncodingUtil {
	private static final Logger LOG = LoggerFactory.getLogger(EncodingUtil.class);

	private EncodingUtil() {
		// static only
	}

	/**
	 * Non-throwing replacement for {@link URLEncoder#encode(String)} with UTF-8 charset.
	 *
	 * @param toEncode
	 *            the url part to encode
	 * @return the encoded url
	 */
	@Nonnull
	public static String encodeURL(@Nonnull final String toEncode) {
		try {
			// Form encoding, so a space becomes '+'.
			return URLEncoder.encode(toEncode, Charsets.UTF_8.name());
		} catch (final UnsupportedEncodingException e) {
			// we always use UTF8
			LOG.error("Unexpected error while encoding url", e);
			// Every Java platform supports UTF-8, so this branch is not expected to run; it would
			// return the input unencoded.
			return toEncode;
		}
	}

	/**
	 * Non-throwing replacement for {@link URLDecoder#decode(String)} with UTF-8 charset. A literal '+' is kept.
	 *
	 * @param s
	 *            the uri part to decode
	 * @return the decoded uri
	 */
	@Nonnull
	public static String decodeURI(@Nonnull final String s) {
		try {
			// '+' is turned into %2B first so that it decodes to a literal '+' instead of a space,
			// e.g. "a+b%20c" becomes "a+b c".
			return URLDecoder.decode(s.replaceAll("\\+", "%2B"), Charsets.UTF_8.name());
		} catch (final UnsupportedEncodingException e) {
			// we always use UTF8
			LOG.error("Unexpected error while encoding url", e);
			return s;
		}
	}

	/**
	 * Non-throwing replacement for {@link URLEncoder#encode(String)} with UTF-8 charset. Creates an URI encoded string.
	 *
	 * @param s
	 *            the uri part to encode
	 * @return the encoded uri string
	 */
	@Nonnull
	public static String encodeURI(@Nonnull final String s) {
		try {
			// Only spaces produce '+', because a literal '+' is already encoded as %2B, e.g. "a
			// b+c" becomes "a%20b%2Bc".
			return URLEncoder.encode(s, Charsets.UTF_8.name()).replaceAll("\\+", "%20");
		} catch (final UnsupportedEncodingException e) {
			// we always use UTF8
			LOG.error("Unexpected error while encoding url", e);
			return s;
		}
	}

}
