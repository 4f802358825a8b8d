package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * Like Supplier, but only supplies byte[]
 * 
 */
public interface AESKeyProvider {
	/**
	 * Called on every encode and decode, so the returned key may change between calls.
	 */
	@Nonnull
	byte[] getKey();
}
