/*
 * Forwards each imported person's added and removed user group memberships to the publisher, keyed
 * by the person's profile id, after the person import.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class UserGroupMembershipsImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I>
{
	private final UserGroupMembershipsImportPublisher _userGroupMembershipsImportPublisher;

	@Autowired
	public UserGroupMembershipsImportPostProcessor(final UserGroupMembershipsImportPublisher userGroupMembershipsImportPublisher)
	{
		_userGroupMembershipsImportPublisher = userGroupMembershipsImportPublisher;
	}

	@Override
	public void process(final List<? extends I> importedPersons, final ImportUpdateEventCollector importUpdateEventCollector)
	{
		for (PersonImportModel<?> personImportModel : importedPersons)
		{
			try
			{
				// A RuntimeException for one person is logged with its external id, and the loop
				// continues with the next person. Additions are sent before removals, and anything
				// sent before the failure stays sent.
				final ProfileId profileId = personImportModel.getPerson().getId().asProfileId();
				personImportModel.getAddedUserGroupMemberships().forEach(userGroupId -> {
					_userGroupMembershipsImportPublisher.addProfileIdToUserGroup(profileId, userGroupId);
				});
				personImportModel.getRemovedUserGroupMemberships().forEach(userGroupId -> {
					_userGroupMembershipsImportPublisher.removeProfileIdFromUserGroup(profileId, userGroupId);
				});
			}
			catch (RuntimeException e)
			{
				PersonImportService.IMPORT_LOG.error("Could not import groups for " + personImportModel.getExternalId(), e);
			}
		}
	}
}
