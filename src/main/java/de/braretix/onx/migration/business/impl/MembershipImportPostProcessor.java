/*
 * After a chunk of persons is imported, brings their entity memberships in line with the import.
 * process collects the chunk's person ids and gathers target memberships from the data provider
 * plus the default entities. It then reads the persons' current MEMBER, ADMIN and CO_ADMIN
 * memberships and adds whatever is missing. When override entity types are configured, only
 * memberships in those types are read, and memberships there that the import lacks are removed.
 * Changes go through the workflow service with notifications turned off.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class MembershipImportPostProcessor<I extends PersonImportModel<?>>
		implements ImportPostProcessor<I> {

	private final EntityMemberService _entityMemberService;
	private final EntityMemberWorkflowImportService _entityMemberWorkflowService;
	private final MigrationSettings _migrationSettings;

	/**
	 * Entities that every imported person joins; empty unless set.
	 */
	private ImmutableSet<EntityId> _defaultEntityIds = ImmutableSet.of();
	/**
	 * When true, the defaults from MigrationSettings are added to the configured ones.
	 */
	private boolean _useMigrationSettingsDefaultEntityIds = true;
	private ImmutableSet<EntityType> _overrideMembershipForEntityTypes = ImmutableSet.of();
	/**
	 * The default provider yields no models, so without a provider only the default entities are
	 * assigned.
	 */
	private MembershipImportDataProvider<? super I> _importDataProvider = importedData -> ImmutableList.of();

	@Autowired
	@ParametersAreNonnullByDefault
	public MembershipImportPostProcessor(
			EntityMemberService entityMemberReadWriteDataService,
			EntityMemberWorkflowImportService entityMemberWorkflowImportService,
			MigrationSettings migrationSettings) {
		this._entityMemberService = entityMemberReadWriteDataService;
		this._entityMemberWorkflowService = entityMemberWorkflowImportService;
		this._migrationSettings = migrationSettings;
	}

	/**
	 * Null clears the defaults; it does not leave the previous ones in place.
	 */
	public void setDefaultEntityId(@Nullable final Long id) {
		if (id == null) {
			setDefaultEntityIds(ImmutableList.of());
		} else {
			setDefaultEntityIds(ImmutableList.of(id));
		}
	}

	public void setDefaultEntityIds(final List<Long> ids) {
		_defaultEntityIds = FluentIterable.from(ids).transform(EntityId.FROM_LONG).toSet();
	}

	public void setUseMigrationSettingsDefaultEntityIds(boolean useMigrationSettingsDefaultEntityIds) {
		_useMigrationSettingsDefaultEntityIds = useMigrationSettingsDefaultEntityIds;
	}

	public void setImportDataProvider(final MembershipImportDataProvider<? super I> importDataProvider) {
		_importDataProvider = importDataProvider;
	}

	public void setOverrideMembershipForEntityTypes(final List<String> overrideMembershipForEntityTypes) {
		_overrideMembershipForEntityTypes = ImmutableSet.copyOf(Lists.transform(overrideMembershipForEntityTypes, EntityType.FROM_NAME));
	}

	@Override
	public void process(final List<? extends I> importedPersons,
			final ImportUpdateEventCollector importUpdateEventCollector) {
		// Persons without an id are dropped: three models, one of which maps to null, give two
		// ids.
		ImmutableSet<PersonId> importedPersonIds = importedPersons.stream()
				.map(PersonImportModel.TO_PERSON_ID)
				.filter(Objects::nonNull)
				.collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
		try {

			// Bulk mode with e-mail, workstream messages and subscription updates switched off.
			final MemberChangeOptions noNotifications = MemberChangeOptions.builder().disableEmailNotification().setBulk(true).setEntityNewMembershipWorkstreamMessage(false).setUpdateSubscriptions(false).build();

			final SetMultimap<EntityId, PersonId> importedMembershipsByEntityId = mapImportedMembershipsByEntityId(importedPersons, importedPersonIds);

			final ImmutableSet<EntityMemberRole> memberRolesOfInterest = ImmutableSet.of(EntityMemberRole.MEMBER, EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN);

			final Multimap<EntityId, PersonId> membershipFromDB;
			// With override types, the read is limited to those types, so the removal step below
			// can only touch them. Otherwise all of the persons' entities are read and inverted
			// from person→entities to entity→persons.
			if (!_overrideMembershipForEntityTypes.isEmpty()) {
				membershipFromDB = _entityMemberService.getEntityMembersByEntityTypesAndPersonIdsAndRoles(_overrideMembershipForEntityTypes, importedPersonIds, memberRolesOfInterest);
			} else {
				membershipFromDB = _entityMemberService.getEntityIdsByPersonIdAndMemberRoles(importedPersonIds, memberRolesOfInterest).inverse();
			}

			//add missing memberships
			for (EntityId entityId : importedMembershipsByEntityId.keySet()) {
				final Set<PersonId> personIds = importedMembershipsByEntityId.get(entityId);
				// An entity with no current members gets an empty set, so all of its imported
				// persons are added. With imported {P1, P2} and stored {P2}, only P1 is added.
				final Set<PersonId> personIdsToAdd = Sets.difference(personIds, CollectionUtil.nonNullImmutableSet(membershipFromDB.get(entityId)));
				try {
					if (!personIdsToAdd.isEmpty()) {
						_entityMemberWorkflowService.addMembers(entityId, personIdsToAdd, noNotifications, importUpdateEventCollector);
						PersonImportService.IMPORT_LOG.info("Added memberships of entity {} for persons {}", entityId, personIdsToAdd);
					}
				} catch (DAOException e) {
					// A failure for one entity is logged, and the loop continues with the next
					// entity.
					PersonImportService.IMPORT_LOG.error(String.format("Could not add memberships to entity %1$s for person ids %2$s", entityId, personIdsToAdd), e);
				}
			}

			//remove obsolete memberships if the membership is overriden
			if (!_overrideMembershipForEntityTypes.isEmpty()) {
				for (final EntityId entityId : membershipFromDB.keySet()) {
					// The stored side only holds persons from this chunk, so members outside the
					// chunk are never removed. An entity absent from the import yields an empty
					// set, which drops all of its chunk members. With stored {P1, P2} and imported
					// {P1}, P2 is removed.
					final Set<PersonId> toRemoveMembership = Sets.difference(Sets.newHashSet(membershipFromDB.get(entityId)), importedMembershipsByEntityId.get(entityId));
					if (!toRemoveMembership.isEmpty()) {
						_entityMemberWorkflowService.removeMembers(entityId, toRemoveMembership, noNotifications, importUpdateEventCollector);
						PersonImportService.IMPORT_LOG.info("Removed memberships of entity {} for persons {}", entityId, toRemoveMembership);
					}
				}
			}
		} catch (final ImportException e) {
			// The exception is logged and not rethrown, so the caller goes on as if this call had
			// succeeded.
			PersonImportService.IMPORT_LOG.error("Error occured while importing memberships. Membership import aborted for this chunk.", e);
		}
	}

	@Nonnull
	private SetMultimap<EntityId, PersonId> mapImportedMembershipsByEntityId(List<? extends I> importedPersons,
			ImmutableSet<PersonId> importedPersonIds) throws ImportException {
		// A set multimap, so a pair that comes from several models or from the defaults is held
		// only once.
		final SetMultimap<EntityId, PersonId> importedMembershipsByEntityId = HashMultimap.create();
		final Iterable<MembershipImportModel> importedMemberships = _importDataProvider.getAdditionalImportDataFor(importedPersons);
		for (MembershipImportModel memberShip : importedMemberships) {
			importedMembershipsByEntityId.putAll(memberShip.getMembershipsByEntityId());
		}

		// Default entities receive every id in the chunk, on top of what the provider supplied.
		getConfiguredDefaultEntities().forEach(entityId ->
				importedMembershipsByEntityId.putAll(entityId, importedPersonIds));
		return importedMembershipsByEntityId;
	}

	private Stream<EntityId> getConfiguredDefaultEntities() {
		if (!_useMigrationSettingsDefaultEntityIds) {
			return _defaultEntityIds.stream();
		}
		// The two sources are concatenated; any overlap is harmless because the target multimap
		// ignores duplicate pairs.
		return Stream.concat(_defaultEntityIds.stream(),
				_migrationSettings.getImportMembershipDefaultEntityIds().stream());
	}

	/**
	 * Provider contract that fixes the output type to MembershipImportModel.
	 */
	public interface MembershipImportDataProvider<J extends PersonImportModel<?>>
			extends ImportProcessor.ImportDataProvider<J, MembershipImportModel> {}
}
