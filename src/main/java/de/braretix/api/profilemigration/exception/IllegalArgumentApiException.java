/*
 * Unchecked exception for invalid API arguments, built with no detail, with a message, or wrapping
 * a cause.
 */
package de.braretix.api.profilemigration.exception;

public class IllegalArgumentApiException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public IllegalArgumentApiException() {
    // Nothing to do
  }

  public IllegalArgumentApiException(final String message) {
    super(message);
  }

  public IllegalArgumentApiException(final Throwable cause) {
    super(cause);
  }
}
