/*
 * Serves the member-related calls of an entity page, each run under the authorization context of
 * the current user. Most calls check an entity action first and then read from the member, entity
 * and config services. teasersInOrder turns person ids into profile teasers and keeps the order of
 * the ids. getJoinChildEntityViewData is a pipeline. It collects the direct children of one type
 * and sorts them by name. It keeps those the user may join or already belongs to and cuts out the
 * requested page. It then fetches infos and members for the page plus the entity itself in one
 * batch, and builds a membership info for each.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.RandomEntityMemberService;
import de.braretix.onx.container.presentation.shared.EntityMemberRemoteService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMembershipInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link EntityMemberRemoteService}: the members of an entity, the persons and
 * entities it inherits members from, and joining its child entities.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberRemoteServiceImpl implements EntityMemberRemoteService {

	/**
	 * How many members the random members component of an entity shows.
	 */
	private static final int RANDOM_MEMBER_COUNT = 12;

	/**
	 * Every injected field is null until Spring injects it, so the methods work only on the Spring
	 * bean.
	 */
	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private EntityMemberService _entityMemberService;

	@Autowired
	private EntityMemberReadDataService _entityMemberReadDataService;

	@Autowired
	private EntityMemberWorkflowService _entityMemberWorkflowService;

	@Autowired
	private RandomEntityMemberService _randomEntityMemberService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	/**
	 * Members with a profile image come first; members whose teaser the caller may not see are
	 * left out.
	 */
	@Override
	public @Nonnull ImmutableList<PersonTeaserModel> getRandomMembers(final EntityId entityId) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// The read check comes before the random ids are drawn, so a caller without read rights
		// gets no member data.
		auth.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
		return teasersInOrder(_randomEntityMemberService.getRandomMemberIds(entityId, RANDOM_MEMBER_COUNT), auth);
	}

	/**
	 * The caller adds these persons to the receivers of a recommendation, so it needs the action of
	 * adding the members of an entity to the recommend list.
	 */
	@Override
	public @Nonnull ImmutableSet<PersonId> getAllEntityMemberIds(final EntityId entityId) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		auth.check(entityId, StaticEntityAction.ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST);
		final ImmutableSet.Builder<PersonId> result = ImmutableSet.builder();
		// Collecting into an ImmutableSet yields each person once, even if the person has several
		// member entries, in the order of first appearance.
		for (final EntityMemberWithPerson member : _entityMemberReadDataService.getEntityMemberByEntityId(entityId)) {
			result.add(member.getPersonId());
		}
		return result.build();
	}

	/**
	 * The member service checks that the caller may read the entity and sorts the persons by last
	 * name; the count is that of all inherited persons.
	 */
	@Override
	public @Nonnull ListAndCount<PersonTeaserModel> getInheritPersons(final EntityId entityId,
			final InheritsRole inheritsRole, final boolean includeInheritWithTypeNone, final int offset,
			final int limit) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final ListAndCount<EntityMemberWithPerson> page = _entityMemberService.getInheritPersons(entityId,
				inheritsRole, "", includeInheritWithTypeNone, auth, offset, limit);
		// The LinkedHashSet keeps the page order and merges repeated person ids, so the returned
		// list can be shorter than the page.
		final Set<PersonId> ids = new LinkedHashSet<>();
		for (final EntityMemberWithPerson member : page) {
			ids.add(member.getPersonId());
		}
		// The count is the service's total, not the size of the list; teasers the caller may not
		// see are dropped from the list but still counted.
		return new ListAndCount<PersonTeaserModel>(page.getMaxCount(), teasersInOrder(ids, auth));
	}

	/**
	 * Only when the configuration lets an entity of the child type inherit the role from an entity
	 * of the parent's type does the list hold the parent, with the entities the parent itself
	 * inherits the role from, sorted by name.
	 */
	@Override
	public @Nonnull ImmutableList<EntityInfo> getInheritParents(final EntityId parentId, final EntityType childType,
			final InheritsRole inheritsRole) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity parent = InvalidIdServiceException.check(_entityService.getById(parentId));
		auth.check(new EntityItem(parent), StaticEntityAction.ENTITY_READ_DETAILS);

		// Every role other than INHERIT_ADMINS is handled as member inheritance.
		final boolean admins = inheritsRole == InheritsRole.INHERIT_ADMINS;
		final boolean inherits = admins ? _entityConfigService.inheritsAdminEnabled(parent.getType(), childType)
				: _entityConfigService.inheritsMemberEnabled(parent.getType(), childType);
		// When inheritance is off, the entity service is not asked at all.
		if (!inherits) {
			return ImmutableList.of();
		}
		return _entityService.getParentsEntityInfosSortedByName(parentId, true, true,
				admins ? EntityService.SearchDepth.DIRECT_AND_INDIRECT_ADMIN_PARENTS
						: EntityService.SearchDepth.DIRECT_AND_INDIRECT_MEMBER_PARENTS,
				auth);
	}

	/**
	 * The children of the given type, sorted by name, that the caller may join or is a member of
	 * already; the count is that of all of them.
	 */
	@Override
	public @Nonnull JoinChildEntityViewData getJoinChildEntityViewData(final EntityId entityId,
			final EntityType entityType, final int offset, final int limit) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity entity = InvalidIdServiceException.check(_entityService.getById(entityId));
		auth.check(new EntityItem(entity), StaticEntityAction.ENTITY_READ_DETAILS);
		final PersonId userId = auth.getUserId();

		final List<DBEntity> children = new ArrayList<>();
		// Only direct children are taken, and only those whose type equals the requested one; the
		// order of the lookup result does not matter because the list is sorted next.
		for (final DBEntity child : _entityService.getByIds(_entityService.getDirectChildEntityIds(entityId)).values()) {
			if (entityType.equals(child.getType())) {
				children.add(child);
			}
		}
		// The sort ignores case and puts children without a name last, e.g. "beta", null, "Alpha"
		// becomes "Alpha", "beta", null.
		children.sort(Comparator.comparing(DBEntity::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
		final Set<EntityId> childIds = new LinkedHashSet<>();
		for (final DBEntity child : children) {
			childIds.add(child.getId());
		}

		// The current entity is added so that one lookup yields the user's roles in the children
		// and in the entity itself, which setCurrentEntity needs.
		final Set<EntityId> withCurrent = new LinkedHashSet<>(childIds);
		withCurrent.add(entityId);
		final Map<EntityId, EntityMemberWithEntityType> memberships =
				_entityMemberService.getMemberByPersonIdAndEntityIds(userId, withCurrent);
		final ImmutableSet<EntityId> mayJoin = auth.filterAllowedIds(childIds, StaticEntityAction.ENTITY_JOIN);

		final List<DBEntity> joinable = new ArrayList<>();
		for (final DBEntity child : children) {
			// A child is kept if the user may join it or already holds any role in it.
			if (mayJoin.contains(child.getId()) || !roles(memberships.get(child.getId())).isEmpty()) {
				joinable.add(child);
			}
		}
		// The offset is clamped into 0..size, and a negative limit means everything from the
		// offset on. For example, with 5 joinable children, offset 3 and limit 4 give from 3 and
		// to min(5, 7) = 5, so children 3 and 4; offset 9 gives an empty page.
		final int from = Math.max(0, Math.min(offset, joinable.size()));
		final int to = limit < 0 ? joinable.size() : Math.min(joinable.size(), from + limit);
		// Copying the subList makes the page independent of the joinable list.
		final List<DBEntity> page = new ArrayList<>(joinable.subList(from, to));

		final Set<EntityId> shownIds = new LinkedHashSet<>();
		for (final DBEntity child : page) {
			shownIds.add(child.getId());
		}
		// The current entity joins the page ids so that its info and members arrive in the same
		// two batch calls.
		shownIds.add(entityId);
		final ImmutableMap<EntityId, EntityInfo> infos = _entityService.getInfoMapByIds(shownIds, auth);
		final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members =
				_entityMemberService.getEntityMembersByEntityIds(shownIds);

		final List<EntityMembershipInfo> pageInfos = new ArrayList<>(page.size());
		for (final DBEntity child : page) {
			pageInfos.add(membershipInfo(child, infos, members, memberships, userId));
		}

		final JoinChildEntityViewData result = new JoinChildEntityViewData();
		// The count is that of all joinable children, so the client can page through them.
		result.setEntityMembershipInfos(new ListAndCount<EntityMembershipInfo>(joinable.size(), pageInfos));
		result.setChildType(entityType);
		result.setCurrentEntity(membershipInfo(entity, infos, members, memberships, userId));
		// The offset and limit are echoed as requested, not as clamped.
		result.setOffset(offset);
		result.setLimit(limit);
		return result;
	}

	/**
	 * The workflow service joins the caller, or sends a join request where the entity asks for
	 * one, and fails if neither is allowed.
	 */
	@Override
	public void joinEntity(final EntityId entityId) throws ServiceException {
		// This method makes no permission check of its own; the workflow service does the
		// checking.
		_entityMemberWorkflowService.joinEntity(entityId,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Nonnull
	private EntityMembershipInfo membershipInfo(final DBEntity entity, final Map<EntityId, EntityInfo> infos,
			final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members,
			final Map<EntityId, EntityMemberWithEntityType> memberships, final PersonId userId) {
		final EntityMembershipInfo info = new EntityMembershipInfo();
		info.setEntityInfo(infos.get(entity.getId()));
		info.setStartAt(entity.getStartAt());
		info.setEndAt(entity.getEndAt());
		info.setMemberRoles(roles(memberships.get(entity.getId())));
		// Every info carries the caller's id, not a member's id.
		info.setPersonId(userId);
		// Only active members count as participants; e.g. three member entries with two of them
		// active give 2.
		int participants = 0;
		for (final EntityMemberWithPerson member : members.get(entity.getId())) {
			if (member.isActiveMember()) {
				participants++;
			}
		}
		info.setCurrentParticipantCount(participants);
		info.setClosed(_entityService.isEntityClosed(entity));
		info.setInThePast(_entityService.isEntityInThePast(entity));
		return info;
	}

	@Nonnull
	private static ImmutableSet<EntityMemberRole> roles(@Nullable final EntityMemberWithEntityType membership) {
		// A missing membership, meaning the user is not a member, gives an empty role set rather
		// than null.
		return membership != null ? membership.getRoles() : ImmutableSet.<EntityMemberRole> of();
	}

	/**
	 * The teasers of the persons in the order given; persons the caller may not see are left out.
	 */
	@Nonnull
	private ImmutableList<PersonTeaserModel> teasersInOrder(final Set<PersonId> ids, final AuthorizationContext auth) {
		// One batch call fetches all teasers; walking the ids afterwards restores their order,
		// whatever order the map has.
		final ImmutableMap<PersonId, PersonTeaserModel> teasers = _profileTeaserService.getPersonTeasersByIds(ids, auth);
		final ImmutableList.Builder<PersonTeaserModel> result = ImmutableList.builder();
		for (final PersonId id : ids) {
			final PersonTeaserModel teaser = teasers.get(id);
			// A person without a teaser in the map is skipped, so the result can be shorter than
			// the ids.
			if (teaser != null) {
				result.add(teaser);
			}
		}
		return result.build();
	}
}
