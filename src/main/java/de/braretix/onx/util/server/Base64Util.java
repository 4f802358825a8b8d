package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Base64;

/**
 * Encoder/decoder for URL-safe Base64 strings using commons-codec.
 *
 */
public final class Base64Util {
	/**
	 * An empty separator, so no line-break bytes are ever inserted.
	 */
	private static final byte[] LINEBREAK = new byte[0];

	private Base64Util() {
		// static only
	}

	@Nonnull
	private static Base64 create() {
		// -1 disables line chunking, and true selects the URL-safe alphabet ('-' and '_'), which
		// commons-codec emits without '=' padding.
		return new Base64(-1, LINEBREAK, true);
	}

	/**
	 * Encodes the given bytes in the Base64 encoding. The string does not contain a linebreak.
	 * 
	 * @param bytes
	 *            the bytes to encode
	 * @return a String of the Base64 encoded byterepresentation.
	 */
	@Nonnull
	public static String encode(@Nonnull final byte[] bytes) {
		return create().encodeToString(bytes);
	}

	/**
	 * Decodes the given Base64 encoded String into a byte array.
	 *
	 * @param str
	 *            the String
	 * @return the byte array from the decoded String
	 */
	@Nonnull
	public static byte[] decode(@Nonnull final String str) {
		// The commons-codec decoder accepts both the standard and the URL-safe alphabet.
		return create().decode(str);
	}
}
