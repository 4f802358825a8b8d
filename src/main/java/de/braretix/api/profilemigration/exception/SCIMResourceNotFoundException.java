package de.braretix.api.profilemigration.exception;

import org.jspecify.annotations.Nullable;

/**
 * Exception that represents an error while looking up a resource.
 */
public class SCIMResourceNotFoundException extends RuntimeException {

  /**
   * Constructs a SCIMResourceNotFoundException with the given message and cause.
   *
   * @param message the exception message
   * @param cause   the throwable that caused this exception
   */
  public SCIMResourceNotFoundException(final String message, @Nullable final Throwable cause) {
    // The cause is optional; passing null leaves getCause() returning null.
    super(message, cause);
  }

  /**
   * Constructs a SCIMResourceNotFoundException with the given message and no cause.
   */
  public SCIMResourceNotFoundException(final String message) {
    // Delegates with a null cause, so getCause() returns null.
    this(message, null);
  }
}
