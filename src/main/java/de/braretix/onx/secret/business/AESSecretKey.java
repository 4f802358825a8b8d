/*
 * Holds AES key bytes of length AES_KEY_LEN when generated. Arrays are cloned on the way in and
 * out, so no caller can change the held bytes. Equality and hashing compare byte content.
 */
package de.braretix.onx.secret.business;

import de.braretix.onx.util.server.AESKeyProvider;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.util.Arrays;

public final class AESSecretKey implements SecretKey, AESKeyProvider {

	private final byte[] _bytes;

	public AESSecretKey(final byte[] bytes) {
		_bytes = bytes.clone();
	}

	public static AESSecretKey generate() {
		return new AESSecretKey(SecureRandomUtil.randomBytes(AESRandomIvEncodeDecoder.AES_KEY_LEN));
	}

	/**
	 * asByteArray and getKey return the same content for their two interfaces.
	 */
	@Override
	public byte[] asByteArray() {
		return _bytes.clone();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj == this || obj instanceof AESSecretKey &&
				Arrays.equals(_bytes, ((AESSecretKey)obj)._bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_bytes);
	}

	@Override
	public byte[] getKey() {
		return _bytes.clone();
	}

}
