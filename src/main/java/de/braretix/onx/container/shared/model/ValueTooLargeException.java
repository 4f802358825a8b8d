/*
 * Service exception with no state beyond its serial version id.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

public class ValueTooLargeException extends ServiceException {

	private static final long serialVersionUID = 1948336475843090094L;

}
