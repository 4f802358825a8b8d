/*
 * Unchecked exception with no added state; its four constructors pass a message, a cause, both or
 * neither straight to RuntimeException.
 */
package de.braretix.api.connect.common.exception;

public class InconsistentStateException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public InconsistentStateException() {}

  public InconsistentStateException(final String message) {
    super(message);
  }

  public InconsistentStateException(final Throwable cause) {
    super(cause);
  }

  public InconsistentStateException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
