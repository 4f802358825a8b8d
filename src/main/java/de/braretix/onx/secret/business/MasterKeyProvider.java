/*
 * Supplies master key bytes, generates keys and reports whether a master key exists.
 */
package de.braretix.onx.secret.business;

public interface MasterKeyProvider {

	byte[] getMasterKey();

	byte[] generateKey();

	boolean masterKeyExistent();
}
