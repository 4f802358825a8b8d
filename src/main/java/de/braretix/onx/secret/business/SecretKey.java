/*
 * Common view of a secret as a copy of its raw bytes.
 */
package de.braretix.onx.secret.business;

public interface SecretKey {

	byte[] asByteArray();

}
