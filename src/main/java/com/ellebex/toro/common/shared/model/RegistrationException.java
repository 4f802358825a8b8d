/*
 * Checked exception for a failed registration; its constructors pass message and cause unchanged
 * to ServiceException.
 */
package com.ellebex.toro.common.shared.model;

/**
 * Registration failed.
 */
public class RegistrationException extends ServiceException {

	/**
	 * A fixed serialVersionUID keeps the serialized form compatible across builds.
	 */
	private static final long serialVersionUID = -2214048381100054234L;

	public RegistrationException() {
	}

	public RegistrationException(final String message) {
		super(message);
	}

	public RegistrationException(final Throwable cause) {
		super(cause);
	}

	public RegistrationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
