/*
 * A ServiceException subtype with no fields or constructors of its own, so only its type sets it
 * apart.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

public class ConcurrentUpdateException extends ServiceException {

    private static final long serialVersionUID = 1L;

}
