/*
 * Unchecked exception for data-access failures, built from a message, an optional cause, or a
 * failed SQL statement.
 */
package de.braretix.onx.common.integration.persistence;

import java.sql.SQLException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DAOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DAOException(final String message, @Nullable final Throwable cause) {
		super(message, cause);
	}

	public DAOException(final String message) {
		this(message, null);
	}

	/**
	 * Builds the message from the action, the quoted statement name and the word failed, e.g.
	 * select "findAll" failed.
	 */
	public DAOException(final String action, final String statementName, final SQLException e) {
		this(action + " \"" + statementName + "\" failed", e);
	}

}
