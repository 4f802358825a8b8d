package de.braretix.onx.usergroup.integration.persistence.ibatis;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * User group DAO based on iBatis.
 */
@Service
@ParametersAreNonnullByDefault
public class IbatisUserGroupDAO {
	private static final String PARAM_GROUP_ID = "groupId";
	private static final String PARAM_PERSON_ID = "personId";
	private static final String PARAM_CREATED_AT = "createdAt";
	private static final String PARAM_MODIFIED_AT = "modifiedAt";

	private final IbatisStatementBuilder _ibatisStatementBuilder;

	@Autowired
	public IbatisUserGroupDAO(final StatementBuilderFactory statementBuilderFactory) {
		// Every statement name used below is looked up in the "UserGroup" namespace of this
		// builder.
		_ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("UserGroup");
	}

	/**
	 * Gets users groups for provided {@code userGroupIds}.
	 *
	 * @param userGroupIds
	 *            group ids which should be retrieved.
	 * @return retrieved user groups
	 */
	@Nonnull
	public ImmutableMap<UserGroupId, UserGroup> getUserGroupsByIds(final ImmutableSet<UserGroupId> userGroupIds) {
		// The ids go through partition rather than param. The result is keyed by
		// UserGroup::getGroupId, so a requested id with no stored group gets no entry.
		return _ibatisStatementBuilder.select("selectUserGroupsByIds") //
				.partition(userGroupIds) //
				.asMap(UserGroup::getGroupId);
	}

	/**
	 * Insert user group into database.
	 *
	 * @param userGroup
	 *            user group to insert
	 */
	public void upsertUserGroup(final UserGroup userGroup) {
		// The whole UserGroup is the parameter, so the mapped statement reads its values through
		// the object's getters.
		_ibatisStatementBuilder.updateDbSpecific("insertUserGroup") //
				.param(userGroup);
	}

	/**
	 * Deletes user group by id.
	 *
	 * @param groupId
	 *            {@link UserGroupId} to delete
	 */
	public void deleteUserGroup(final UserGroupId groupId) {
		// Only the raw id value from getId() is bound, not the UserGroupId object.
		_ibatisStatementBuilder.delete("deleteUserGroup") //
				.param(PARAM_GROUP_ID, groupId.getId());
	}

	/**
	 * Selects the members of the given user group.
	 *
	 * @param groupId
	 *            {@link UserGroupId} which members should be retrieved
	 * @return group members
	 */
	@Nonnull
	public ImmutableList<PersonId> selectUserGroupMembers(final UserGroupId groupId) {
		return _ibatisStatementBuilder.select("selectUserGroupMembers") //
				.param(PARAM_GROUP_ID, groupId.getId()) //
				.asList();

	}

	/**
	 * Inserts or updates user group membership.
	 *
	 * @param groupId
	 *            user group id which where person will be added
	 * @param personId
	 *            person id which should be added to group
	 */
	public void upsertUserGroupMembership(final UserGroupId groupId, final PersonId personId) {
		// Parameter names must match PARAM_GROUP_ID and PARAM_PERSON_ID as the mapped statement
		// uses them.
		_ibatisStatementBuilder.updateDbSpecific("insertUserGroupMembership") //
				.param(PARAM_GROUP_ID, groupId.getId(), PARAM_PERSON_ID, personId.getId());
	}

	/**
	 * Delete user group membership.
	 *
	 * @param groupId
	 *            user group id from which person should be removed
	 * @param personId
	 *            person which should be removed
	 */
	public void deleteUserGroupMembership(final UserGroupId groupId, final PersonId personId) {
		_ibatisStatementBuilder.delete("deleteUserGroupMembership") //
				.param(PARAM_GROUP_ID, groupId.getId(), PARAM_PERSON_ID, personId.getId());
	}

	/**
	 * Gets person id for provided {@code userGroupIds}.
	 *
	 * @param userGroupIds
	 *            groups ids for which persons are retrieved
	 * @return retrieved users
	 */
	@Nonnull
	public ImmutableSetMultimap<UserGroupId, PersonId> getUserGroupMembersByIds(final ImmutableSet<UserGroupId> userGroupIds) {
		// The column names are literals that equal PARAM_GROUP_ID and PARAM_PERSON_ID. A group
		// without members has no key in the returned multimap.
		return _ibatisStatementBuilder.select("getPersonIdsByGroupIds") //
				.partition(userGroupIds) //
				.asSetMultimap("groupId", "personId");
	}

	/**
	 * Gets all users group by given {@code tenantId}.
	 *
	 * @param tenantId
	 *            {@link TenantId} for which all user group should be retrieved.
	 * @return {@link UserGroup} which is "all users group"
	 */
	@CheckForNull
	public UserGroup getAllUsersGroup(final TenantId tenantId) {
		// The TenantId object itself is the parameter. Returns null when the statement yields no
		// row.
		return _ibatisStatementBuilder.select("getAllUsersGroup") //
				.param(tenantId) //
				.singleObject();
	}

	/**
	 * Updates groups modified time with current time.
	 *
	 * @param groupId
	 *            groups id which modified date should be updated
	 */
	public void updateUserGroupModifiedAt(final UserGroupId groupId) {
		// A null modifiedAt is passed on as is; the mapped statement decides which time is
		// written.
		updateUserGroupModifiedAt(groupId, null);
	}

	@VisibleForTesting
	public void updateUserGroupModifiedAt(final UserGroupId groupId, @Nullable final DateTime modifiedAt) {
		// A HashMap is used because modifiedAt may be null, and Guava's ImmutableMap rejects null
		// values.
		final Map<String, Object> params = new HashMap<>();
		params.put(PARAM_GROUP_ID, groupId);
		params.put(PARAM_MODIFIED_AT, modifiedAt);
		_ibatisStatementBuilder.update("updateUserGroupModifiedAt") //
				.param(params);
	}

	/**
	 * Only for tests, to set a membership's creation time explicitly.
	 */
	@VisibleForTesting
	public void updateUserGroupMembershipCreatedAt(final UserGroupId groupId, final PersonId personId, final DateTime createdAt) {
		_ibatisStatementBuilder.update("updateUserGroupMembershipCreatedAt") //
				.param(PARAM_GROUP_ID, groupId, PARAM_PERSON_ID, personId, PARAM_CREATED_AT, createdAt);
	}
}
