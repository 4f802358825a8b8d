package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

import org.apache.commons.lang.ArrayUtils;

/**
 * Encode and decode data with AES. The IV is automatically randomly generated and prepended to the encoded value.
 */
public final class AESRandomIvEncodeDecoder extends AbstractEncoderDecoder<byte[], byte[]> {
	/**
	 * The size of AES keys in bytes.
	 */
	public static final int AES_KEY_LEN = 16;
	private final AESKeyProvider _secretKey;

	public AESRandomIvEncodeDecoder(@Nonnull final AESKeyProvider secretKey) {
		_secretKey = secretKey;
	}

	@Override
	public byte[] encode(final byte[] plain) {
		// A fresh random IV on each call makes equal plaintexts encode differently; 16 bytes is
		// also the AES block size.
		final byte[] iv = SecureRandomUtil.randomBytes(AES_KEY_LEN);
		final byte[] encrypted = AESUtil.encrypt(plain, _secretKey.getKey(), iv);
		// Layout is 16 IV bytes followed by the ciphertext, e.g. 5 plain bytes pad to 16
		// ciphertext bytes, giving 32 in all.
		return ArrayUtils.addAll(iv, encrypted);
	}

	@Override
	public byte[] decode(final byte[] encoded) {
		// Input shorter than 16 bytes cannot contain the IV.
		if (encoded.length < AES_KEY_LEN) {
			throw new JucoSecurityException("key is too short");
		}
		final byte[] iv = ArrayUtils.subarray(encoded, 0, AES_KEY_LEN);
		final byte[] encrypted = ArrayUtils.subarray(encoded, AES_KEY_LEN, encoded.length);
		return AESUtil.decrypt(encrypted, _secretKey.getKey(), iv);
	}
}
