/*
 * Signals an invalid app switcher configuration, with or without a message that is passed on to
 * ServiceException.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

public class InvalidAppSwitcherConfigException extends ServiceException {

  private static final long serialVersionUID = -207277259577847954L;

  public InvalidAppSwitcherConfigException() {
    // do nothing
  }

  public InvalidAppSwitcherConfigException(final String message) {
    super(message);
  }

}
