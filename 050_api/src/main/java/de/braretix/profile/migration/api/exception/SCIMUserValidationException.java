package de.braretix.profile.migration.api.exception;

import org.jspecify.annotations.Nullable;

/**
 * Exception for data which cannot be imported by the SCIM API.
 */
public class SCIMUserValidationException extends RuntimeException {
	/**
	 * Cause may be null; the message-only constructor delegates here with a null cause.
	 */
	public SCIMUserValidationException(final String message, final @Nullable Throwable cause) {
		super(message, cause);
	}

	public SCIMUserValidationException(final String message) {
		this(message, null);
	}
}
