/*
 * Callback run when a user group is deleted, so other modules can remove their own data for that
 * group and queue events on the given collector.
 */
package de.braretix.onx.usergroup.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface UserGroupDeletionHandler {
	void handleCascadeDelete(final UserGroupId userGroupId, final ServerEventCollector eventCollector)
			throws ServiceException;
}
