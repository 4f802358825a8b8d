/*
 * Unchecked exception with no added state, built with or without a message.
 */
package de.braretix.api.connect.common.exception;

public class NoSuchElementApiException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public NoSuchElementApiException() {
    super();
  }

  public NoSuchElementApiException(final String msg) {
    super(msg);
  }

}
