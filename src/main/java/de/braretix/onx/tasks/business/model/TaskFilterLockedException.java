/*
 * A ServiceException subtype that adds no fields, constructors or behaviour of its own.
 */
package de.braretix.onx.tasks.business.model;

import com.ellebex.toro.common.shared.model.ServiceException;

public class TaskFilterLockedException extends ServiceException
{
    private static final long serialVersionUID = 1L;
}
