/*
 * Unchecked exception for a rejected authority string; the message embeds it and
 * getInvalidAuthority returns it unchanged.
 */
package de.braretix.onx.authorization.business;

public class InvalidAuthorityException extends IllegalArgumentException {

	private final String _invalidAuthority;

	public InvalidAuthorityException(final String invalidAuthority) {
		super("Invalid authority: " + invalidAuthority);
		_invalidAuthority = invalidAuthority;
	}

	public String getInvalidAuthority() {
		return _invalidAuthority;
	}
}
