/*
 * Builds, for one entity, a multimap from admin role to the admins holding it, hiding persons the
 * caller may not see. getAllEntityAdmins checks read access and gathers three person-id sets:
 * direct admins, direct co-admins, and admins inherited via INHERIT_ADMINS. It lets the
 * authorization context filter their union and loads teasers only for the allowed persons.
 * Visible, non-deleted persons are added in name order under each role they hold. Each listed
 * person without a loaded teaser is then added as one SecretEntityMember per role, so hidden
 * persons are counted but not named.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.SecretEntityMember;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMembershipInfoService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.PublicEntityMember;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.text.Collator;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityMembershipInfoServiceImpl implements EntityMembershipInfoService {

	/**
	 * Sorts teasers by their last-name-first full name with a German-locale Collator, so names
	 * compare by German collation rules rather than by raw char values.
	 */
	private static final Ordering<PersonTeaserModel> PERSON_TEASER_ORDERING = Ordering.from(Collator.getInstance(Locale.GERMAN))
			.onResultOf(PersonTeaserModel.TO_FULL_NAME_LASTNAME_FIRST);

	private final EntityMemberService _entityMemberService;

	private final ProfileTeaserService _profileTeaserService;

	@Autowired
	public EntityMembershipInfoServiceImpl(EntityMemberService entityMemberService, ProfileTeaserService profileTeaserService) {
		_entityMemberService = entityMemberService;
		_profileTeaserService = profileTeaserService;
	}

	@Override
	public ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> getAllEntityAdmins(EntityId entityId,
			AuthorizationCheckContextWithLocale authCtx) {
		// Access to the entity is checked before any membership data is loaded.
		authCtx.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
		final ImmutableList<EntityMemberWithPerson> allDirectMembers = _entityMemberService.getEntityMembersByEntityId(entityId);
		// Direct admins and co-admins are both filtered out of the same member list; a person
		// found in both sets is listed under both roles below.
		final ImmutableSet<PersonId> directAdmins =
				FluentIterable.from(allDirectMembers).filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRole.ADMIN))
						.transform(EntityMember.GET_PERSON_ID).toSet();
		final ImmutableSet<PersonId> directCoAdmins =
				FluentIterable.from(allDirectMembers).filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRole.CO_ADMIN))
						.transform(EntityMember.GET_PERSON_ID).toSet();
		// Persons inheriting admin rights, looked up for this single entity and read back from the
		// result by its id.
		final ImmutableSet<PersonId> inheritedCoAdmins =
				_entityMemberService.getInheritedMembers(InheritsRole.INHERIT_ADMINS, ImmutableSet.of(entityId)).get(entityId);

		// Union of the three sets as read roles, so the context can filter all candidates in one
		// call.
		final ImmutableSet<ProfileReadRole> allAdmins = FluentIterable.from(directAdmins).append(directCoAdmins)
				.append(inheritedCoAdmins).transform(ProfileReadRole::of).toSet();

		final Iterable<ProfileId> authorizedAdmins = authCtx.filterRoles(allAdmins);
		final ImmutableSet<PersonId> authorizedAdminIds = FluentIterable.from(authorizedAdmins).transform(ProfileId.TO_PERSON_ID).toSet();
		// Teasers are fetched only for authorized ids, and this map's key set is what the
		// placeholder loops below treat as visible, so an id missing here ends up as a
		// placeholder, whether it was filtered out or has no teaser.
		final ImmutableMap<PersonId, PersonTeaserModel> visiblePersonTeasers = _profileTeaserService.getPersonTeasersByIds(authorizedAdminIds, authCtx);
		final ImmutableListMultimap.Builder<RoleOrInheritedRole, EntityMembership> builder = ImmutableListMultimap.builder();

		// Deleted persons are dropped here but stay in the key set, so they appear neither by name
		// nor as placeholders.
		final ImmutableList<PersonTeaserModel> sortedTeaserList = FluentIterable.from(visiblePersonTeasers.values())
				.filter(PersonTeaserModel.NOT_DELETED).toSortedList(PERSON_TEASER_ORDERING);

		for (PersonTeaserModel teaser : sortedTeaserList) {
			// The member's own role set says ADMIN for direct admins and CO_ADMIN otherwise, so a
			// person who only inherits admin rights still carries CO_ADMIN.
			final boolean isAdmin = directAdmins.contains(teaser.getId());
			final PublicEntityMember member =
					isAdmin ? new PublicEntityMember(teaser, ImmutableSet.of(EntityMemberRole.ADMIN))
							: new PublicEntityMember(teaser, ImmutableSet.of(EntityMemberRole.CO_ADMIN));

			// The same member object goes under every role key whose id set holds the person; e.g.
			// a direct admin who also inherits admin rights appears under ADMIN and
			// INHERIT_ADMINS, both times with role set {ADMIN}.
			if (isAdmin) {
				builder.put(EntityMemberRole.ADMIN, member);
			}
			if (directCoAdmins.contains(teaser.getId())) {
				builder.put(EntityMemberRole.CO_ADMIN, member);
			}
			if (inheritedCoAdmins.contains(teaser.getId())) {
				builder.put(InheritsRole.INHERIT_ADMINS, member);
			}
		}

		// admins the caller may not see are only represented by a placeholder
		for (PersonId personId : Sets.difference(directAdmins, visiblePersonTeasers.keySet())) {
			// One placeholder per hidden person, appended after the sorted visible ones: with
			// direct admins {A, B} and only A visible, the ADMIN key holds A's member followed by
			// one SecretEntityMember.
			builder.put(EntityMemberRole.ADMIN, SecretEntityMember.INSTANCE);
		}
		for (PersonId personId : Sets.difference(directCoAdmins, visiblePersonTeasers.keySet())) {
			builder.put(EntityMemberRole.CO_ADMIN, SecretEntityMember.INSTANCE);
		}
		for (PersonId personId : Sets.difference(inheritedCoAdmins, visiblePersonTeasers.keySet())) {
			builder.put(InheritsRole.INHERIT_ADMINS, SecretEntityMember.INSTANCE);
		}
		return builder.build();
	}

}
