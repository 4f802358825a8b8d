package de.braretix.onx.secret.business;

import de.braretix.onx.util.server.SecureRandomUtil;

import java.util.Arrays;

/**
 * Secret key for HMAC signatures (see HMacUtil).
 */
public final class HMacSecretKey implements SecretKey {

	/**
	 * 64 bytes, the block size of SHA1 and half the block size of SHA512.
	 */
	public static final int KEY_LENGTH = 64;

	private final byte[] _bytes;

	/**
	 * Copies are made on the way in and out, so no caller can change the stored key bytes.
	 */
	public HMacSecretKey(final byte[] bytes) {
		_bytes = bytes.clone();
	}

	public static HMacSecretKey generate() {
		return new HMacSecretKey(SecureRandomUtil.randomBytes(KEY_LENGTH));
	}

	@Override
	public byte[] asByteArray() {
		return _bytes.clone();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj == this || obj instanceof HMacSecretKey &&
				Arrays.equals(_bytes, ((HMacSecretKey)obj)._bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_bytes);
	}

}
