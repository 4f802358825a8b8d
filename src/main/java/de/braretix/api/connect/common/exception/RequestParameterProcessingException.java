/*
 * Unchecked exception that can only be built with a message and has no cause constructor.
 */
package de.braretix.api.connect.common.exception;

public class RequestParameterProcessingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public RequestParameterProcessingException(final String message) {
    super(message);
  }

}
