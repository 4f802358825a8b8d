package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * Implementations salt both text and raw bytes and must never return null.
 */
public interface SaltKeyProvider {
	/**
	 * Salt a String as byte[]
	 * 
	 * @param pPlainText
	 * @return Salted String
	 */
	@Nonnull
	byte[] saltString( @Nonnull String pPlainText );

	/**
	 * Salt a byte[]
	 * 
	 * @param pBytes
	 * @return Salted byte[]
	 */
	@Nonnull
	byte[] saltBytes( @Nonnull byte[] pBytes );
}
