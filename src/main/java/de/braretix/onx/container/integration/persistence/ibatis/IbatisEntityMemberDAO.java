/*
 * Turns flat membership rows, one per role, into member objects that carry all roles of one person
 * in one entity. Both lookups fetch rows from the injected role DAO and group them by the pair of
 * entity id and person id. Each group is then converted by a function that requires the shared
 * columns to agree across the group. The result is a lazy filtered view, so conversion and its
 * consistency checks run when the caller iterates it. The person-relation lookup is passed
 * straight through.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.EntityMemberDAO;
import de.braretix.onx.container.integration.persistence.EntityMemberRoleDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRole;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRoleWithEntityType;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRoleWithPerson;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Ibatis implementation of {@link EntityMemberDAO}.
 */
@Repository
public class IbatisEntityMemberDAO implements EntityMemberDAO {
	/**
	 * The key is a two-element list compared element by element, so rows (E1,P1,ADMIN) and
	 * (E1,P1,READER) share the key [E1,P1], while (E1,P2,...) gets its own group.
	 */
	private static final Function<DBEntityMemberIdAndRole, ImmutableList<?>> GROUP_BY_ENTITY_AND_PERSON = new Function<DBEntityMemberIdAndRole, ImmutableList<?>>() {
		@Override
		@SuppressWarnings("unchecked")
		@Nullable
		public ImmutableList<?> apply(@Nullable final DBEntityMemberIdAndRole input) {
			return input != null ? ImmutableList.of(input.getEntityId(), input
					.getPersonId()) : null;
		}

	};

	/**
	 * Collapses one group into a member. Entity id, person id and entity type must each have
	 * exactly one distinct value across the rows, or getOnlyElement throws. Roles are merged into
	 * a set, so duplicate role rows count once.
	 */
	private static final Function<Collection<DBEntityMemberIdAndRoleWithEntityType>, EntityMemberWithEntityType> TO_BUSINESS_ENTITY_TYPE = new Function<Collection<DBEntityMemberIdAndRoleWithEntityType>, EntityMemberWithEntityType>() {
		@Override
		@Nullable
		public EntityMemberWithEntityType apply(final Collection<DBEntityMemberIdAndRoleWithEntityType> input) {
			if (input == null || input.isEmpty()) {
				return null;
			}
			final EntityId entityId = Iterables.getOnlyElement(ImmutableSet.copyOf(Iterables.transform(input,
					DBEntityMemberIdAndRole.GET_ENTITY_ID)));
			final PersonId personId = Iterables.getOnlyElement(ImmutableSet.copyOf(Iterables.transform(input,
					DBEntityMemberIdAndRole.GET_PERSON_ID)));
			final ImmutableSet<EntityMemberRole> roles = ImmutableSet.copyOf(Iterables.transform(input,
					DBEntityMemberIdAndRole.GET_ROLE));

			final EntityType type = Iterables.getOnlyElement(ImmutableSet.copyOf(Iterables.transform(input,
					DBEntityMemberIdAndRoleWithEntityType.GET_ENTITY_TYPE)));

			// Members built from these rows are always marked as not inherited.
			return new EntityMemberWithEntityType(personId, entityId, roles, type, EntityMember.InheritanceType.NONE);
		}
	};

	/**
	 * Same collapse as for entity type, but every person column must also agree across the group's
	 * rows.
	 */
	private static final Function<Collection<DBEntityMemberIdAndRoleWithPerson>, EntityMemberWithPerson> TO_BUSINESS_PERSON = new Function<Collection<DBEntityMemberIdAndRoleWithPerson>, EntityMemberWithPerson>() {
		@SuppressWarnings("null")
		@Override
		@Nullable
		public EntityMemberWithPerson apply(final Collection<DBEntityMemberIdAndRoleWithPerson> input) {
			if (input == null || input.isEmpty()) {
				return null;
			}

			final EntityId entityId = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRole.GET_ENTITY_ID);
			final PersonId personId = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRole.GET_PERSON_ID);
			final ImmutableSet<EntityMemberRole> roles = ImmutableSet.copyOf(Iterables.transform(input,
					DBEntityMemberIdAndRole.GET_ROLE));

			final Boolean active = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRoleWithPerson.IS_ACTIVE);
			final Boolean hasImage = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRoleWithPerson.HAS_IMAGE);
			final String firstname = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRoleWithPerson.FIRSTNAME);
			final String lastname = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRoleWithPerson.LASTNAME);
			final String title = loadOnlyFieldFromMember(input, DBEntityMemberIdAndRoleWithPerson.TITLE);
			final String additionalTitle = loadOnlyFieldFromMember(input,
					DBEntityMemberIdAndRoleWithPerson.ADDITIONAL_TITLE);

			// Missing first or last names become empty strings, while both titles stay nullable.
			return new EntityMemberWithPerson(personId, entityId, roles, active, hasImage,
					EntityMember.InheritanceType.NONE, Strings.nullToEmpty(firstname), Strings.nullToEmpty(lastname),
					title, additionalTitle);
		}

		// Collects into a HashSet because it accepts null, so a title that is null on every row
		// returns null instead of failing; differing values still make getOnlyElement throw.
		@Nullable
		@ParametersAreNonnullByDefault
		private <T> T loadOnlyFieldFromMember(final Collection<DBEntityMemberIdAndRoleWithPerson> members,
				final Function<? super DBEntityMemberIdAndRoleWithPerson, T> fieldFunction) {
			return Iterables.getOnlyElement(Sets.newHashSet(Iterables.transform(members, fieldFunction)));
		}
	};

	private final EntityMemberRoleDAO _entityMemberRoleDAO;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisEntityMemberDAO(final EntityMemberRoleDAO entityMemberRoleDAO) {
		_entityMemberRoleDAO = entityMemberRoleDAO;
	}

	@Override
	public ImmutableList<DBPersonRelation> getMembersOfSameEntityOfPersons(final Set<? extends PersonId> personIds) {
		return _entityMemberRoleDAO.getMembersOfSameEntityOfPersons(personIds);
	}

	@Nonnull
	private Iterable<EntityMemberWithEntityType> toBusinessEntityType(
			@Nonnull final Iterable<DBEntityMemberIdAndRoleWithEntityType> dbRoles) {
		// Multimaps.index groups eagerly, but Iterables.transform is lazy, so each iteration of
		// the returned view converts the groups again and any mismatch throws only then.
		final Iterable<EntityMemberWithEntityType> unfiltered = Iterables.transform(
				Multimaps.index(dbRoles, GROUP_BY_ENTITY_AND_PERSON).asMap().values(), TO_BUSINESS_ENTITY_TYPE);
		// Groups that convert to null are dropped instead of reaching the caller.
		return Iterables.filter(unfiltered, Predicates.notNull());
	}

	@Nonnull
	private Iterable<EntityMemberWithPerson> toBusinessPerson(
			@Nonnull final Iterable<DBEntityMemberIdAndRoleWithPerson> dbRoles) {
		final Iterable<EntityMemberWithPerson> unfiltered = Iterables.transform(
				Multimaps.index(dbRoles, GROUP_BY_ENTITY_AND_PERSON).asMap().values(), TO_BUSINESS_PERSON);
		return Iterables.filter(unfiltered, Predicates.notNull());
	}

	@Override
	public Iterable<EntityMemberWithPerson> getByEntityIds(final Set<? extends EntityId> entityIds) {
		// Lookup by entity returns rows carrying person columns, hence the person conversion;
		// getByPersonIds mirrors this with entity type columns.
		return toBusinessPerson(_entityMemberRoleDAO.getByEntityIds(entityIds));
	}

	@Override
	public Iterable<EntityMemberWithEntityType> getByPersonIds(final Set<? extends PersonId> personIds) {
		return toBusinessEntityType(_entityMemberRoleDAO.getByPersonIds(personIds));
	}
}
