/*
 * Salted MD5 password hashing in the format "salt$hash". hashPassword draws a random salt, and
 * encodeMd5 digests the UTF-8 salt bytes followed by the password bytes and base64-encodes the
 * result. verifyPassword splits a stored value at "$", recomputes the hash with the stored salt
 * and compares the strings.
 */
package de.braretix.onx.security.service.impl;

import com.google.common.base.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.RandomStringUtils;

@ParametersAreNonnullByDefault
final class Passwords {
	/**
	 * Five alphanumeric characters, as generated by RandomStringUtils in hashPassword.
	 */
	private static final int SALT_LENGTH = 5;

	@Nonnull
	private static String encodeMd5(String plainPassword, String salt) {
		try {
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(salt.getBytes(Charsets.UTF_8));
			final byte[] digest = md5.digest(plainPassword.getBytes(Charsets.UTF_8));

			// An MD5 digest is always 16 bytes, which base64 encodes to 24 characters, so 22
			// remain after the padding is cut.
			String base64Encoded = new String(Base64.encodeBase64(digest), Charsets.UTF_8);
			// drop the trailing "==" padding
			return base64Encoded.substring(0, base64Encoded.length() - 2);
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException("the jre does not support md5", e);
		}
	}

	static boolean verifyPassword(String plainPassword, @Nullable String hashedPassword) {
		if(hashedPassword == null) {
			return false;
		}
		// split drops trailing empty strings, so "abc" and "abc$" both yield one element and fail
		// the check below, while parts after the second are ignored.
		final String[] saltAndHash = hashedPassword.split("\\$");
		if (saltAndHash.length < 2) {
			return false;
		}
		final String salt = saltAndHash[0];
		final String md5Hash = saltAndHash[1];

		return encodeMd5(plainPassword, salt).equals(md5Hash);
	}

	@Nonnull
	static String hashPassword(String plainPassword) {
		final String salt = RandomStringUtils.randomAlphanumeric(SALT_LENGTH);
		return hashPassword(plainPassword, salt);
	}

	@Nonnull
	static String hashPassword(String plainPassword, String salt) {
		return salt + "$" + encodeMd5(plainPassword, salt);
	}
}
