package de.braretix.onx.common.business;

import javax.annotation.Nullable;

/**
 * Checked base exception for failures of the business layer that a caller is expected to handle.
 */
public class BackendException extends Exception {

	private static final long serialVersionUID = 1L;

	public BackendException() {
		super();
	}

	public BackendException(@Nullable final String message) {
		super(message);
	}

	public BackendException(@Nullable final String message, @Nullable final Throwable cause) {
		super(message, cause);
	}

	public BackendException(@Nullable final Throwable cause) {
		super(cause);
	}
}
