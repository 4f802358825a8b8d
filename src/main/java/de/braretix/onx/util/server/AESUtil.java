/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, given a raw key and
 * an IV. Both helpers build a fresh cipher through createAndInitCipher and turn any checked crypto
 * error into the unchecked JucoSecurityException.
 */
package de.braretix.onx.util.server;

import java.security.GeneralSecurityException;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption utility.
 *
 */
public final class AESUtil {
	private AESUtil() {
		// only static
	}

	@Nonnull
	private static Cipher createAndInitCipher(final int opmode, @Nonnull final byte[] secretKey, @Nonnull final byte[] initializationVector)
			throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// The key must have a length AES accepts, such as 16 bytes, and the IV must be 16 bytes,
		// or init throws a GeneralSecurityException.
		cipher.init(opmode, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(initializationVector));
		return cipher;
	}

	@Nonnull
	static byte[] encrypt(@Nonnull final byte[] plainBytes, @Nonnull final byte[] secretKey, @Nonnull final byte[] initializationVector) {
		try {
			return createAndInitCipher(Cipher.ENCRYPT_MODE, secretKey, initializationVector).doFinal(plainBytes);
		} catch (GeneralSecurityException e) {
			throw new JucoSecurityException(e);
		}
	}

	@Nonnull
	static byte[] decrypt(@Nonnull final byte[] encrypted, @Nonnull final byte[] secretKey, @Nonnull final byte[] initializationVector) {
		try {
			// A wrong key or damaged ciphertext typically fails the padding check in doFinal and
			// is rethrown like any other crypto failure.
			return createAndInitCipher(Cipher.DECRYPT_MODE, secretKey, initializationVector).doFinal(encrypted);
		} catch (GeneralSecurityException e) {
			throw new JucoSecurityException(e);
		}
	}
}
