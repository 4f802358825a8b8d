package de.braretix.api.profilemigration.exception;

import org.jspecify.annotations.Nullable;

/**
 * Exception that represents an error while looking up a tenant.
 */
public class SCIMInvalidTenantException extends RuntimeException {

  /**
   * Constructs a SCIMInvalidTenantException with the given message and cause.
   *
   * @param message the exception message
   * @param cause   the throwable that caused this exception
   */
  public SCIMInvalidTenantException(final String message, @Nullable final Throwable cause) {
    // Cause may be null, in which case only the message is kept.
    super(message, cause);
  }

  /**
   * Constructs a SCIMInvalidTenantException with the given message and no cause.
   */
  public SCIMInvalidTenantException(final String message) {
    // Delegates with a null cause, so getCause() returns null.
    this(message, null);
  }
}
