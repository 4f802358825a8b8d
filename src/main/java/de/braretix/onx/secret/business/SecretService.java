/*
 * Returns the secret for a name, with its key type inferred at the call site.
 */
package de.braretix.onx.secret.business;

public interface SecretService {

	<S extends SecretKey> S getSecretKey(SecretKeyName secretKeyName);

}
