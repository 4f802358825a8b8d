package de.braretix.onx.migration.business;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Import service which connects with import pipeline to link persons to usergroups.
 */
@ParametersAreNonnullByDefault
public interface UserGroupMembershipsImportPublisher
{
	/**
	 * Adds profile to user-group.
	 * @param profileId the profile to add
	 * @param userGroupId the user-group to add the profile to
	 */
	void addProfileIdToUserGroup(ProfileId profileId, UserGroupId userGroupId);

	/**
	 * Removes profile from user-group.
	 * @param profileId the profile to remove
	 * @param userGroupId the user-group to remove the profile from
	 */
	void removeProfileIdFromUserGroup(ProfileId profileId, UserGroupId userGroupId);
}
