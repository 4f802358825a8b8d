/*
 * ServiceException subclass whose only constructor always uses one fixed text saying the resource
 * may not be seen.
 */
package de.braretix.api.connect.common.exception;

import com.ellebex.toro.common.shared.model.ServiceException;

public class ResourceNotVisibleException extends ServiceException {

  private static final long serialVersionUID = -7976412866038028104L;

  public ResourceNotVisibleException() {
    super("You are not allowed to see this resource.");
  }

}
