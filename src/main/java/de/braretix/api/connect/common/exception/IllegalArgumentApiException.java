/*
 * Unchecked exception with no state of its own; it can be built from a message, a cause, or
 * neither.
 */
package de.braretix.api.connect.common.exception;

public class IllegalArgumentApiException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public IllegalArgumentApiException(final String msg) {
    super(msg);
  }

  public IllegalArgumentApiException(final Throwable e) {
    super(e);
  }

  public IllegalArgumentApiException() {}

}
