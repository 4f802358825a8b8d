/*
 * Checked exception for an invalid license, built from either a message or a cause.
 */
package de.braretix.onx.license.business;

import javax.annotation.Nonnull;

public class LicenseInvalidException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseInvalidException(@Nonnull String message) {
		super(message);
	}

	public LicenseInvalidException(@Nonnull Throwable cause) {
		super(cause);
	}
}
