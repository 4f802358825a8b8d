/*
 * ServiceException subclass with no added state, created either without a message or with one
 * passed to the superclass.
 */
package de.braretix.api.connect.common.exception;

import com.ellebex.toro.common.shared.model.ServiceException;

public class UnsupportedApiOperationException extends ServiceException {

  private static final long serialVersionUID = 1L;

  public UnsupportedApiOperationException() {}

  public UnsupportedApiOperationException(final String msg) {
    super(msg);
  }

}
