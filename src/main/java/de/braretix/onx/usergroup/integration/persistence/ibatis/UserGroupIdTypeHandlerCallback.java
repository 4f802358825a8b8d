/*
 * Gives the shared UUID-based type handler the UserGroupId class and, through createId, a way to
 * wrap a UUID in a UserGroupId.
 */
package de.braretix.onx.usergroup.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.UUID;

/**
 * Type handler callback for UserGroupId.
 */
public class UserGroupIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<UserGroupId> {
	public UserGroupIdTypeHandlerCallback() {
		super(UserGroupId.class);
	}

	@Override
	protected UserGroupId createId(final UUID uuid) {
		return new UserGroupId(uuid);
	}
}
