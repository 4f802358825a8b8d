/*
 * Unchecked exception with no added state; its four constructors forward a message, a cause, both
 * or neither to RuntimeException unchanged.
 */
package de.braretix.api.connect.common.exception;

public class RequestParameterMissingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public RequestParameterMissingException() {}

  public RequestParameterMissingException(final String message) {
    super(message);
  }

  public RequestParameterMissingException(final Throwable cause) {
    super(cause);
  }

  public RequestParameterMissingException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
