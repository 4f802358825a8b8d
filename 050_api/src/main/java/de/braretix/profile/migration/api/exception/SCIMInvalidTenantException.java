/*
 * Unchecked exception that carries a message and an optional cause; the one-argument constructor
 * passes a null cause.
 */
package de.braretix.profile.migration.api.exception;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("javadoc")
public class SCIMInvalidTenantException extends RuntimeException {
	public SCIMInvalidTenantException(final String message, final @Nullable Throwable cause) {
		super(message, cause);
	}

	public SCIMInvalidTenantException(final String message) {
		this(message, null);
	}
}
