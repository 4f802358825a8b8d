/*
 * Holds salt bytes, cloned on input and output, and salts data by appending those bytes after it.
 * Equality and hashing compare content.
 */
package de.braretix.onx.secret.business;

import com.google.common.base.Charsets;

import de.braretix.onx.util.server.SaltKeyProvider;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public final class SaltSecretKey implements SecretKey, SaltKeyProvider {

	private final byte[] _salt;

	public SaltSecretKey(final byte[] salt) {
		_salt = salt.clone();
	}

	/**
	 * The salt is 16 random bytes.
	 */
	public static SaltSecretKey generate() {
		return new SaltSecretKey(SecureRandomUtil.randomBytes(16));
	}

	@Override
	public byte[] asByteArray() {
		return _salt.clone();
	}

	@Override
	public byte[] saltString(final String text) {
		return saltBytes(text.getBytes(Charsets.UTF_8));
	}

	@Override
	public byte[] saltBytes(final byte[] bytes) {
		// addAll returns a new array, so neither the input nor the salt is modified.
		return ArrayUtils.addAll(bytes, _salt);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj == this || obj instanceof SaltSecretKey &&
				Arrays.equals(_salt, ((SaltSecretKey)obj)._salt);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_salt);
	}

}
