/*
 * Unchecked exception that carries an Error. The code-and-message constructor builds that Error
 * itself, and the exception message is the Error's toString text.
 */
package de.braretix.api.connect.common.exception;

import de.braretix.api.connect.common.model.Error;
import de.braretix.api.connect.common.model.ErrorCode;

public class CommonException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final Error _error;

  public CommonException(final Error error) {
    super(error.toString());
    _error = error;
  }

  public CommonException(final ErrorCode errorCode, final String message) {
    this(new Error(errorCode, message));
  }

  public Error getError() {
    return _error;
  }

}
