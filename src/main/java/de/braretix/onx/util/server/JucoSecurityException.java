/*
 * Unchecked exception for security errors, built either from a message or from a wrapped cause
 * under the fixed message "Security Error".
 */
package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

public class JucoSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JucoSecurityException( @Nonnull String message ) {
		super( message );
	}

	public JucoSecurityException( @Nonnull Throwable cause ) {
		super( "Security Error", cause );
	}

}
