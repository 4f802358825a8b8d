/*
 * Signals a wrong password; adds nothing beyond ServiceException.
 */
package com.ellebex.toro.account.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

public class WrongPasswordException extends ServiceException {

  private static final long serialVersionUID = 1L;
}
