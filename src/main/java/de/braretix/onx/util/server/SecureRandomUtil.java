package de.braretix.onx.util.server;

import java.security.SecureRandom;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Hex;

/**
 * Utility for cryptographically strong random values (keys, salts, IVs, tokens, file names).
 */
public final class SecureRandomUtil {

	/**
	 * Number of random bytes behind {@link #randomHex()}, which gives 32 hex characters.
	 */
	public static final int DEFAULT_HEX_BYTES = 16;

	/**
	 * SecureRandom is thread-safe, so one instance serves all callers.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private SecureRandomUtil() {
		// only static utility
	}

	/**
	 * @param length
	 *            number of bytes
	 * @return a new array of the given length filled with random bytes
	 */
	@Nonnull
	public static byte[] randomBytes(final int length) {
		final byte[] result = new byte[length];
		RANDOM.nextBytes(result);
		return result;
	}

	/**
	 * @return 16 random bytes as 32 lowercase hex characters
	 */
	@Nonnull
	public static String randomHex() {
		return new String(Hex.encodeHex(randomBytes(DEFAULT_HEX_BYTES)));
	}
}
