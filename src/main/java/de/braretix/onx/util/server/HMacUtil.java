package de.braretix.onx.util.server;

import de.braretix.onx.secret.business.HMacSecretKey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Utility for generating HMACs.
 *
 */
@ParametersAreNonnullByDefault
public final class HMacUtil {

	/**
	 * Length of HMac sha1 in raw byte. Eg. in bytes on disk.
	 */
	public static final int HMAC_SHA1_BYTE_LENGTH = 20;
	/**
	 * Length of HMac sha512 in raw byte. Eg. in bytes on disk.
	 */
	public static final int HMAC_SHA512_BYTE_LENGTH = 64;

	/**
	 * Supported HMAC types.
	 */
	@ParametersAreNonnullByDefault
	public enum HMacType {
		/**
		 * SHA1 based HMac.
		 */
		HMAC_SHA1(new HMac(new SHA1Digest())),
		/**
		 * SHA512 based HMac.
		 */
		HMAC_SHA512(new HMac(new SHA512Digest()));

		/**
		 * One HMac per constant, shared by all threads, so it is used only under the lock in
		 * createHMac.
		 */
		final HMac _hmac;

		HMacType(final HMac hmac) {
			_hmac = hmac;
		}
	}

	private HMacUtil() {
		// only static utility
	}

	@Nonnull
	private static byte[] createHMac(final HMac hmac, final byte[] toHash, final HMacSecretKey secret) {
		// the HMac instances are shared and stateful
		synchronized (hmac) {
			// The size comes from the digest: 20 bytes for SHA1 and 64 for SHA512, matching the
			// length constants.
			byte[] computedHMac = new byte[hmac.getMacSize()];
			// Re-initialising with the key on every call resets the state left by earlier keys and
			// data.
			hmac.init(new KeyParameter(secret.asByteArray()));
			hmac.update(toHash, 0, toHash.length);
			hmac.doFinal(computedHMac, 0);
			return computedHMac;
		}
	}

	/**
	 * @param hmacType
	 *            used type for creating HMAC
	 * @param data
	 *            signature source
	 * @param secret
	 *            secret key for calculating signature
	 * @return raw byte signed with the given HMAC type
	 */
	@Nonnull
	public static byte[] computeHMac(final HMacType hmacType, final byte[] data, final HMacSecretKey secret) {
		// Passes the shared instance that belongs to the enum constant.
		return createHMac(hmacType._hmac, data, secret);
	}

	/**
	 * @param data
	 *            signature source
	 * @param secret
	 *            secret key for calculating signature
	 * @return raw byte signed with HMAC_SHA1
	 */
	@Nonnull
	public static byte[] computeHMac(final byte[] data, final HMacSecretKey secret) {
		// SHA1 is the default type.
		return computeHMac(HMacType.HMAC_SHA1, data, secret);
	}

	/**
	 * Creates a HMac for the given byte array and appends the HMac bytes to it. Returns the newly created array, the original array will not be modified.
	 * This method uses SHA1 based hmacs.
	 * 
	 * @param toHash
	 *            source array for hmac calculation
	 * @param secret
	 *            key
	 * @return #toHash with appended 20 byte hmac
	 */
	@Nonnull
	public static byte[] appendHMac(final byte[] toHash, final HMacSecretKey secret) {
		// Result is the data followed by a 20-byte tag, e.g. 10 bytes become 30. Verifiers split
		// off the last HMAC_SHA1_BYTE_LENGTH bytes.
		return ArrayUtils.addAll(toHash, computeHMac(toHash, secret));
	}

}
