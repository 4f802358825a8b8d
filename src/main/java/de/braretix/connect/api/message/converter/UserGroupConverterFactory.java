/*
 * Turns domain user groups into API user groups and loads the ones a set of conversations refers
 * to. loadUserGroupsForConversations first runs a read-authorization check on every conversation.
 * It then merges the active and deleted group ids into one set and hands that set to
 * loadUserGroupsForUserGroupIds. That method fetches the groups through the injected service,
 * converts each one with converter(), and keys the result by group id. Because the checks come
 * first, no group is fetched until every conversation has been checked.
 */
package de.braretix.connect.api.message.converter;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.message.model.ApiUserGroup;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.util.shared.Streams;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class UserGroupConverterFactory {

	@Autowired
	private UserGroupService _userGroupService;

	@Nonnull
	public Function<UserGroup, ApiUserGroup> converter() {
		return new NullPermeableFunction<UserGroup, ApiUserGroup>() {

			@Override
			protected ApiUserGroup applySafe(UserGroup userGroup) {
				// Copies only the group id, the name and the all-tenant-users flag; nothing else
				// on the group reaches the API model.
				return new ApiUserGroup(
					userGroup.getGroupId(),
					userGroup.getName(),
					userGroup.getIsAllTenantUsersGroup()
				);
			}
		};
	}

	@Nonnull
	public ImmutableMap<UserGroupId, ApiUserGroup> loadUserGroupsForConversations(
		Iterable<Conversation> conversations,
		final AuthorizationCheckContextWithUserId authContext
	) {
		// Every conversation is cast to Item and checked for CONVERSATION_READ before any id is
		// collected. The lambda variable holds a Conversation despite its name.
		conversations.forEach(conversationId -> authContext.check((Item) conversationId, StaticAction.CONVERSATION_READ));

		final ImmutableSet<UserGroupId> activeUserGroupIds =
			Streams.stream(conversations)
			.map(Conversation::getUserGroups)
			.flatMap(Collection::stream)
			.collect(ImmutableSet.toImmutableSet());
		// Deleted groups are gathered too, so a group removed from a conversation can still be
		// resolved to a name.
		final ImmutableSet<UserGroupId> deletedUserGroupIds =
			Streams.stream(conversations)
			.map(Conversation::getDeletedUserGroups)
			.flatMap(Collection::stream)
			.collect(ImmutableSet.toImmutableSet());

		// The builder keeps the first occurrence and drops repeats, so active {A,B} plus deleted
		// {B,C} gives {A,B,C}.
		final ImmutableSet<UserGroupId> userGroupIds = ImmutableSet.<UserGroupId>builder()
			.addAll(activeUserGroupIds)
			.addAll(deletedUserGroupIds)
			.build();

		return loadUserGroupsForUserGroupIds(userGroupIds);
	}

	@Nonnull
	public ImmutableMap<UserGroupId, ApiUserGroup> loadUserGroupsForUserGroupIds(final ImmutableSet<UserGroupId> userGroupIds) {
		ImmutableMap<UserGroupId, UserGroup> userGroupsByIds = _userGroupService.getUserGroupsByIds(userGroupIds);
		// Only groups present in the service's map are converted. Guava's uniqueIndex throws
		// IllegalArgumentException if two converted groups report the same id.
		return FluentIterable.from(userGroupsByIds.values())
			.transform(converter())
			.uniqueIndex(ApiUserGroup.TO_USER_GROUP_ID);
	}
}
