package de.braretix.api.profilemigration.exception;

import org.jspecify.annotations.Nullable;

/**
 * Exception that represents an error during user validation.
 */
public class SCIMUserValidationException extends RuntimeException {

  /**
   * Constructs a SCIMUserValidationException with the given message and cause.
   *
   * @param message the exception message
   * @param cause   the throwable that caused this exception
   */
  public SCIMUserValidationException(final String message, @Nullable final Throwable cause) {
    // The cause is optional and may be null.
    super(message, cause);
  }

  /**
   * Constructs a SCIMUserValidationException with the given message and no cause.
   */
  public SCIMUserValidationException(final String message) {
    // Delegates with a null cause, so getCause() returns null.
    this(message, null);
  }
}
