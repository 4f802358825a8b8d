/*
 * Unchecked exception that carries a message and an optional cause; the one-argument constructor
 * passes a null cause.
 */
package de.braretix.profile.migration.api.exception;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("javadoc")
public class SCIMResourceNotFoundException extends RuntimeException {
	public SCIMResourceNotFoundException(final String message, final @Nullable Throwable cause) {
		super(message, cause);
	}

	public SCIMResourceNotFoundException(final String message) {
		this(message, null);
	}
}
