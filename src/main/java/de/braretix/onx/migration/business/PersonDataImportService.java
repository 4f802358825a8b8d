/*
 * Imports a single person into a tenant and reports the outcome as import statistics. The input is
 * raw single- and multi-valued field maps, status flags, an import mode, and user group additions
 * and removals, checked under an authorization context. The full method also takes subscription
 * and membership data. The default overload forwards to it with both lists empty, so implementers
 * write only the full method.
 */
package de.braretix.onx.migration.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.PersonMembershipData;
import de.braretix.onx.migration.business.model.PersonSubscriptionData;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Basic interface for the import of person data.
 */
@ParametersAreNonnullByDefault
public interface PersonDataImportService
{
	/**
	 * The Boolean flags, importMode and overwriteExisting may be null, and the implementation
	 * decides what null means. Failures surface as ServiceException rather than ImportException.
	 */
	@Nonnull
	ImportStatistics importPerson(String _personId, TenantId tenantId, Map<String, String> rawJucoData,
		final ListMultimap<String, String> rawJucoMultiValueData,
		final ImmutableSet<String> disabledAttributes, @Nullable Boolean personActive, @Nullable Boolean personLocked, @Nullable Boolean personDeleted,
		@Nullable Boolean isPrivate, @Nullable Boolean personNewsletter,
		@Nullable PersonImportServiceImpl.PersonImportMode importMode, @Nullable Boolean overwriteExisting,
		List<PersonSubscriptionData> subscriptionData,
		List<PersonMembershipData> membershipData, List<UserGroupId> addUserGroupData, List<UserGroupId> removeUserGroupData,
		final AuthorizationCheckContext ctx) throws ServiceException;

	/**
	 * Imports the person into the given tenant without default subscriptions or memberships.
	 */
	@Nonnull
	default ImportStatistics importPerson(String externalId, TenantId tenantId, Map<String, String> rawJucoData,
		final ListMultimap<String, String> rawJucoMultiValueData,
		final ImmutableSet<String> disabledAttributes, @Nullable Boolean personActive, @Nullable Boolean personLocked, @Nullable Boolean personDeleted,
		@Nullable Boolean isPrivate, @Nullable Boolean personNewsletter,
		@Nullable PersonImportServiceImpl.PersonImportMode importMode, @Nullable Boolean overwriteExisting,
		List<UserGroupId> addUserGroupData, List<UserGroupId> removeUserGroupData,
		final AuthorizationCheckContext ctx) throws ServiceException
	{
		// Argument order matters here. The two empty lists fill the subscription and membership
		// slots between overwriteExisting and the user group lists, and externalId goes into the
		// first parameter, named _personId in the full method.
		return importPerson(externalId, tenantId, rawJucoData, rawJucoMultiValueData, disabledAttributes, personActive, personLocked,
			personDeleted, isPrivate, personNewsletter, importMode, overwriteExisting, ImmutableList.of(), ImmutableList.of(),
			addUserGroupData, removeUserGroupData, ctx);
	}
}
