/*
 * Manages user groups and their memberships. Group and membership writes go to the DAO inside
 * transactions, and member lookups go through a per-group multimap cache that is invalidated after
 * each membership change or group removal. Read permission is checked by asking the permission
 * service about one read role per group. Group removal first runs every registered deletion
 * handler in the same transaction as the delete, then invalidates the cache and fires the
 * collected events. Membership changes do not fire events themselves; they add them to the
 * caller's collector.
 */
package de.braretix.onx.usergroup.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.cache.AbstractMultiMapCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.business.UserGroupDeletionHandler;
import de.braretix.onx.usergroup.event.UserGroupMemberAddedEvent;
import de.braretix.onx.usergroup.event.UserGroupMemberRemovedEvent;
import de.braretix.onx.usergroup.integration.persistence.ibatis.IbatisUserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UserGroupService {
	private final PermissionRequestConnector _permissionRequestConnector;
	private final IbatisUserGroupDAO _userGroupDAO;
	private final TransactionHelper _transactionHelper;

	/**
	 * Injected list of deletion handlers; each one is called on every group removal.
	 */
	private final List<UserGroupDeletionHandler> _deletionHandlers;
	private final UserGroupMembersUserGroupByIdCacheAccessor _userGroupMembersUserGroupByIdCacheAccessor;
	private final JCEventBus _jcEventBus;

	@Autowired
	public UserGroupService(final PermissionRequestConnector permissionRequestConnector, final TransactionHelper transactionHelper,
			final IbatisUserGroupDAO userGroupDAO, final EhcacheClient ehCacheClient, final JCEventBus jcEventBus,
			final List<UserGroupDeletionHandler> deletionHandlers) {
		_permissionRequestConnector = permissionRequestConnector;
		_transactionHelper = transactionHelper;
		_userGroupDAO = userGroupDAO;
		_jcEventBus = jcEventBus;
		_deletionHandlers = deletionHandlers;
		// The cache accessor is built here rather than injected, and it uses the same DAO to load
		// entries missing from the cache.
		_userGroupMembersUserGroupByIdCacheAccessor = new UserGroupMembersUserGroupByIdCacheAccessor(ehCacheClient,
				userGroupDAO);
	}

	public enum UserGroupEhCacheName implements EhCacheName {
		/**
		 * Cache name under which members are stored per group id.
		 */
		USER_GROUP_MEMBER_BY_USER_GROUP_ID("UserGroupMember.userGroupId");

		private final String _prefix;

		UserGroupEhCacheName(@Nonnull final String prefix) {
			_prefix = prefix;
		}

		@Override
		public String getCacheName() {
			return _prefix;
		}
	}

	@ParametersAreNonnullByDefault
	private static class UserGroupMembersUserGroupByIdCacheAccessor
			extends AbstractMultiMapCacheAccessor<UserGroupEhCacheName, UserGroupId, PersonId, Map.Entry<UserGroupId, PersonId>, ImmutableSetMultimap<UserGroupId, PersonId>, ImmutableSetMultimap.Builder<UserGroupId, PersonId>, ImmutableSet<PersonId>> {

		private final IbatisUserGroupDAO _userGroupDAO;

		protected UserGroupMembersUserGroupByIdCacheAccessor(final CacheClient<? super UserGroupEhCacheName> cache,
				final IbatisUserGroupDAO userGroupDAO) {
			super(cache, UserGroupEhCacheName.USER_GROUP_MEMBER_BY_USER_GROUP_ID);
			_userGroupDAO = userGroupDAO;
		}

		@Override
		protected String keyToString(final UserGroupId key) {
			return key.toString();
		}

		@Override
		protected PersonId objectToValue(final Map.Entry<UserGroupId, PersonId> dbResult) {
			return dbResult.getValue();
		}

		@Override
		protected ImmutableSet<PersonId> get(final ImmutableSetMultimap<UserGroupId, PersonId> map,
				final UserGroupId input) {
			return map.get(input);
		}

		@Override
		protected ImmutableSetMultimap<UserGroupId, PersonId> build(final ImmutableSetMultimap.Builder<UserGroupId, PersonId> builder) {
			return builder.build();
		}

		@Override
		protected ImmutableSetMultimap.Builder<UserGroupId, PersonId> createBuilder() {
			return ImmutableSetMultimap.builder();
		}

		@Override
		@CheckForNull
		protected UserGroupId objectToKey(final Map.Entry<UserGroupId, PersonId> dbResult) {
			return dbResult.getKey();
		}

		@Override
		protected Iterable<Map.Entry<UserGroupId, PersonId>> getListFromDatabase(
				final Set<? extends UserGroupId> inputs) {
			// Loads all requested groups in one DAO call and flattens the multimap into its
			// entries, one per membership.
			return _userGroupDAO.getUserGroupMembersByIds(ImmutableSet.copyOf(inputs)).entries();
		}
	}

	public void addOrUpdateUserGroup(final UserGroup group) {
		// Writes straight to the DAO; the member cache is not touched because it holds only
		// memberships.
		_userGroupDAO.upsertUserGroup(group);
	}

	public void removeUserGroup(final UserGroupId groupId) {
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		// Handlers run before the group row is deleted and inside the same transaction, so their
		// cascade deletes commit together with the group deletion.
		_transactionHelper.doInTransactionWithoutResult(status -> {
			_deletionHandlers.forEach(deletionHandler -> deletionHandler.handleCascadeDelete(groupId, eventCollector));
			_userGroupDAO.deleteUserGroup(groupId);
		});
		// Cache invalidation and event firing happen only after the transaction returns, so cache
		// reloads and listeners see the committed state.
		_userGroupMembersUserGroupByIdCacheAccessor.invalidateKey(groupId);
		eventCollector.fireEvents(_jcEventBus);
	}

	public void addUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> membersToAdd,
			final ServerEventCollector eventCollector) {
		// Empty input opens no transaction and queues no event.
		if (membersToAdd.isEmpty()) {
			return;
		}
		_transactionHelper.doInTransactionWithoutResult(status -> {
			// The groups' rows are locked first: a writer that holds a group's row and adds the same
			// members (SCIM) is waited for, not deadlocked on the memberships.
			membersToAdd.keySet().forEach(_userGroupDAO::updateUserGroupModifiedAt);
			membersToAdd.forEach(_userGroupDAO::upsertUserGroupMembership);
		});
		// Invalidated after the commit so a reload cannot cache the old member set again; only the
		// groups that were changed are evicted.
		_userGroupMembersUserGroupByIdCacheAccessor.invalidateKeysAndWait(membersToAdd.keySet());
		// The event is queued, not fired; the caller decides when the collector's events are
		// published.
		eventCollector.add(new UserGroupMemberAddedEvent(membersToAdd));
	}

	public void removeUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> membersToRemove,
			final ServerEventCollector eventCollector) {
		if (membersToRemove.isEmpty()) {
			return;
		}
		_transactionHelper.doInTransactionWithoutResult(status -> {
			// Group rows are locked first, in the same order as in addUserGroupMemberships.
			membersToRemove.keySet().forEach(_userGroupDAO::updateUserGroupModifiedAt);
			membersToRemove.forEach(_userGroupDAO::deleteUserGroupMembership);
		});
		_userGroupMembersUserGroupByIdCacheAccessor.invalidateKeysAndWait(membersToRemove.keys());
		eventCollector.add(new UserGroupMemberRemovedEvent(membersToRemove));
	}

	@Nonnull
	public ImmutableMap<UserGroupId, UserGroup> getUserGroupsByIds(final ImmutableSet<UserGroupId> userGroupIds) {
		return _userGroupDAO.getUserGroupsByIds(userGroupIds);
	}

	@Nonnull
	public ImmutableSetMultimap<UserGroupId, PersonId> getUserGroupMembersByIds(
			final ImmutableSet<UserGroupId> userGroupIds) {
		return _userGroupMembersUserGroupByIdCacheAccessor.getMultiMap(userGroupIds);
	}

	public void checkReadUserGroups(final ImmutableSet<UserGroupId> userGroupIds, final PersonId reader)
			throws PermissionDeniedException {
		// One read role per group, sent in a single request with the reader's profile role as the
		// subject.
		final Set<Role> readRoles = readRoles(userGroupIds);

		ImmutableMap<Role, AuthorizationResult> authResults = _permissionRequestConnector.hasRoles(readRoles,
				profileRoleSet(reader));
		readRoles.forEach(readRole -> {
			// A role missing from the result map reads as null, which is not OK, so it is denied
			// too; the first failing role ends the check. An empty id set passes without error.
			if (authResults.get(readRole) != AuthorizationResult.OK) {
				throw new PermissionDeniedException(String.format("%s is not allowed", readRole));
			}
		});
	}

	@Nonnull
	private Set<Role> readRoles(final Set<UserGroupId> userGroupIds) {
		return userGroupIds.stream().map(this::readRole).collect(Collectors.toSet());
	}

	@Nonnull
	private Role readRole(final UserGroupId userGroupId) {
		// Read role of the group's user-group role; filterUserGroupsWithRoleRead rebuilds it for
		// each id to find that id's result in the map.
		return Role.read(Role.userGroupRole(userGroupId.getId()).asString());
	}

	@Nonnull
	private Set<Role> profileRoleSet(final PersonId personId) {
		// Wraps the person's profile role as a one-element set for the permission request.
		return ImmutableSet.of(Role.profileRole(personId.getId()));
	}

	@Nonnull
	public Set<UserGroupId> filterUserGroupsWithRoleRead(final Set<UserGroupId> userGroupIds, final PersonId reader) {
		ImmutableMap<Role, AuthorizationResult> authResults = _permissionRequestConnector
				.hasRoles(readRoles(userGroupIds), profileRoleSet(reader));
		// Keeps only groups whose read role came back OK; missing or failed results drop the group
		// silently instead of throwing.
		return userGroupIds.stream()
				.filter(userGroupId -> authResults.get(readRole(userGroupId)) == AuthorizationResult.OK)
				.collect(Collectors.toSet());
	}

	@Nonnull
	public Set<UserGroupId> filterUserGroupsByMembership(final Set<UserGroupId> userGroupIds, PersonId memberId) {
		// Reads members through the cache and keeps each group that lists memberId; groups without
		// members never appear.
		return _userGroupMembersUserGroupByIdCacheAccessor.getMultiMap(userGroupIds)
				.entries()
				.stream()
				.filter(entry -> memberId.equals(entry.getValue()))
				.map(Map.Entry::getKey)
				.collect(Collectors.toSet());
	}

	@CheckForNull
	public UserGroup getAllUsersGroup(TenantId tenantId) {
		// Returns null when the DAO finds no all-users group for the tenant.
		return _userGroupDAO.getAllUsersGroup(tenantId);
	}

	/** Only needed for tests. */
	@VisibleForTesting
	public void updateUserGroupModifiedAt(final UserGroupId userGroupId, final DateTime modifiedAt) {
		_userGroupDAO.updateUserGroupModifiedAt(userGroupId, modifiedAt);
	}
}
