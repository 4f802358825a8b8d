/*
 * Lets MyBatis read and write UserGroupId values as UUID columns: the base class handles the UUID
 * conversion and calls createId to wrap each UUID it reads.
 */
package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.UUID;

public class UserGroupIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<UserGroupId> {

  public UserGroupIdTypeHandlerCallback() {
    super(UserGroupId.class);
  }

  @Override
  protected UserGroupId createId(final UUID uuid) {
    return new UserGroupId(uuid);
  }
}
