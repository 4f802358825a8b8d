/*
 * Reconciles each imported person's plain MEMBER memberships with the entity ids supplied by an
 * import data provider, optionally widening them to child entities that a configured role may
 * read. For every person, one transaction grants the configured read-only person role if it is
 * missing and writes the membership additions and removals. The per-person step also records each
 * touched entity's old and new roles in two maps shared across the chunk. Once all persons are
 * done, process turns those maps into one membership-changed event per entity. The data provider
 * and the read-only role name have no defaults, so both setters must be called before process
 * runs.
 */
package de.braretix.onx.migration.aok;

import static com.google.common.collect.Maps.uniqueIndex;
import static de.braretix.onx.container.shared.model.EntityMemberRole.MEMBER;
import static de.braretix.onx.migration.business.PersonImportService.IMPORT_LOG;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityChildrenDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.MembershipImportModel;
import de.braretix.onx.migration.business.impl.MembershipImportPostProcessor;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionStatus;

public class AokReadOnlyMembershipImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I> {

    @Autowired
    private EntityMemberReadWriteDataService _entityMemberReadWriteDataService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private AuthorizationContextProvider _authContextProvider;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private EntityChildrenDAO _entityChildrenDAO;

    /**
     * Supplies the MembershipImportModel records from which importMemberships builds the
     * person-to-entity map.
     */
    private MembershipImportPostProcessor.MembershipImportDataProvider<I> _importDataProvider;

    private String _readOnlyRoleName;

    /**
     * Name of the role whose read access decides which child entities are added, resolved by
     * EntityIsVisibleForRolePredicate; it only matters when child passing is enabled.
     */
    private String _requiredRoleForChildEntityMemberships = "PUBLIC";

    /**
     * When false, only the entity ids delivered by the data provider count as memberships; child
     * entities are never added.
     */
    private boolean _passMembershipsToChildEntities = false;

    public void setImportDataProvider(
            @Nonnull final MembershipImportPostProcessor.MembershipImportDataProvider<I> importDataProvider) {
        _importDataProvider = importDataProvider;
    }

    public void setReadOnlyRoleName(@Nonnull final String readOnlyRoleName) {
        _readOnlyRoleName = readOnlyRoleName;
    }

    public void setPassMembershipsToChildEntities(final boolean passMembershipsToChildEntities) {
        _passMembershipsToChildEntities = passMembershipsToChildEntities;
    }

    public void setRequiredRoleForChildEntityMemberships(@Nonnull final String requiredRoleForChildEntityMemberships) {
        _requiredRoleForChildEntityMemberships = requiredRoleForChildEntityMemberships;
    }

    /**
     * Any RuntimeException for a single person is caught inside saveRoles, so one bad person does
     * not stop the others.
     */
    @Override
    public void process(final List<? extends I> importedPersons,
            final ImportUpdateEventCollector importUpdateEventCollector) {
        try {
            final SetMultimap<PersonId, EntityId> importPersonMemberships = importMemberships(importedPersons);
            // Every person in the chunk is checked against this same single-role set, which is
            // built once here.
            final ImmutableSet<PersonRole> rolesToAdd = ImmutableSet.of(PersonRole.valueOf(_readOnlyRoleName));
            final Map<EntityId, Multimap<PersonId, EntityMemberRole>> newRoles = new HashMap<>();
            final Map<EntityId, Multimap<PersonId, EntityMemberRole>> oldRoles = new HashMap<>();
            saveRoles(importUpdateEventCollector, importPersonMemberships, rolesToAdd, newRoles, oldRoles);
            // The union of both key sets is needed because an entity where the person only lost
            // membership appears only in oldRoles. Such an entity still gets an event, with an
            // empty new-role map from the default.
            Sets.union(newRoles.keySet(), oldRoles.keySet()).forEach(entityId -> {
                final Multimap<PersonId, EntityMemberRole> newRolesForEntity = newRoles.getOrDefault(entityId,
                        ImmutableSetMultimap.of());
                final Multimap<PersonId, EntityMemberRole> oldRolesForEntity = oldRoles.getOrDefault(entityId,
                        ImmutableSetMultimap.of());
                importUpdateEventCollector.add(new EntityMembershipChangedEvent(entityId,
                        ImmutableSetMultimap.copyOf(newRolesForEntity), ImmutableSetMultimap.copyOf(oldRolesForEntity),
                        true));
            });
        } catch (final ImportException e) {
            // The only checked ImportException comes from importMemberships, which runs before
            // anything is saved, so in that case nothing from this chunk is written.
            IMPORT_LOG.error("Error occured while importing read only roles. Skipping this chunk.", e);
        }
    }

    /**
     * Fills addedRoles and removedRoles per entity as a side effect, and process reads them
     * afterwards to build the entity events.
     */
    private void saveRoles(@Nonnull final ImportUpdateEventCollector importUpdateEventCollector,
            @Nonnull final SetMultimap<PersonId, EntityId> importPersonMemberships,
            @Nonnull final Set<PersonRole> rolesToAdd,
            @Nonnull final Map<EntityId, Multimap<PersonId, EntityMemberRole>> addedRoles,
            @Nonnull final Map<EntityId, Multimap<PersonId, EntityMemberRole>> removedRoles) {
        // All person roles are loaded in one query up front so the per-person loop does not query
        // them one by one. A person with no stored roles gets an empty set from the
        // ImmutableSetMultimap.
        final ImmutableSetMultimap<PersonId, PersonRole> rolesFromDb = _personRoleService
                .getPersonRoles(importPersonMemberships.keySet());

        importPersonMemberships.asMap().forEach((personId, parentIds) -> {
            try {
                final ImmutableSet.Builder<EntityId> importedMembershipEntities = ImmutableSet.builder();
                importedMembershipEntities.addAll(parentIds);
                if (_passMembershipsToChildEntities) {
                    final ImmutableSetMultimap<EntityId, EntityId> childrenIds = _entityChildrenDAO
                            .getEntityChildren(ImmutableSet.copyOf(parentIds));
                    // Only children that exist and that the configured role may read are kept; the
                    // parents themselves are added unfiltered.
                    importedMembershipEntities.addAll(Iterables.filter(childrenIds.values(),
                            new EntityIsVisibleForRolePredicate(_requiredRoleForChildEntityMemberships)));
                }
                final ImmutableSet<EntityId> importedMemberships = importedMembershipEntities.build();

                // Guava's uniqueIndex throws on a duplicate entity id; that exception is caught
                // below, and this person is skipped.
                final ImmutableMap<EntityId, EntityMemberWithEntityType> memberships = uniqueIndex(
                        _entityMemberReadWriteDataService.getByPersonIds(ImmutableSet.of(personId)).get(personId),
                        EntityMemberWithEntityType::getEntityId);

                // Only memberships that pass the MEMBER role filter are reconciled, while the
                // unfiltered map is kept for the old-role snapshot. ImmutableMap.copyOf
                // materialises the lazy filtered view.
                final Map<EntityId, EntityMemberWithEntityType> existingMemberships = ImmutableMap.copyOf(
                        Maps.filterValues(memberships, EntityMemberUtil.composeRoleFilterPredicate(MEMBER)));
                // Example: existing MEMBER memberships {A, B} and imported {B, C} give
                // membershipsToRemove {A} and membershipsToAdd {C}, and B is left alone.
                final Set<EntityId> membershipsToRemove = Sets.difference(existingMemberships.keySet(),
                        importedMemberships);

                final Set<EntityId> membershipsToAdd = Sets.difference(importedMemberships,
                        existingMemberships.keySet());
                // Person roles and entity roles are written in one transaction, so they succeed or
                // fail together for this person.
                _transactionHelper.doInTransactionWithoutResult((final TransactionStatus status) -> {
                    updatePersonRoles(importUpdateEventCollector, rolesToAdd, personId, rolesFromDb.get(personId));
                    updateEntityRoles(addedRoles, removedRoles, personId, membershipsToRemove, membershipsToAdd,
                            memberships);
                });
                // The profile update event and the cache invalidation run only after the
                // transaction call has returned.
                final ImmutableSet<EntityId> entitiesToUpdate = ImmutableSet
                        .copyOf(Iterables.concat(membershipsToAdd, membershipsToRemove));
                // A person whose memberships did not change gets no PersonUpdateEvent, although a
                // role grant may still have produced events through savePersonRoles.
                if (!entitiesToUpdate.isEmpty()) {
                    importUpdateEventCollector.add(new PersonUpdateEvent(personId.asProfileId()));
                }

                _entityMemberReadWriteDataService.invalidateCache(ImmutableSet.of(personId), entitiesToUpdate);

                IMPORT_LOG.info("Imported read-only memberships for person id " + personId.getId() + " and entities "
                        + importedMemberships.toString());
                IMPORT_LOG.info("Removed memberships " + membershipsToRemove.toString() + " for person "
                        + personId.getId());
            } catch (final RuntimeException e) {
                IMPORT_LOG.error("Failed to add read-only membership for person id " + personId.getId(), e);
            }
        });
    }

    /**
     * The memberships map holds all of the person's current entity roles, not only the
     * MEMBER-filtered ones. This is needed because an imported entity where the person already
     * holds some other role lands in membershipsToAdd and must keep those roles in the snapshot.
     */
    private void updateEntityRoles(final Map<EntityId, Multimap<PersonId, EntityMemberRole>> newRoles,
            final Map<EntityId, Multimap<PersonId, EntityMemberRole>> oldRoles,
            final PersonId personId,
            final Set<EntityId> membershipsToRemove,
            final Set<EntityId> membershipsToAdd,
            final ImmutableMap<EntityId, EntityMemberWithEntityType> memberships) {

        final Map<EntityId, ImmutableSet<EntityMemberRole>> memberRoles = Maps.transformValues(memberships,
                EntityMemberWithEntityType::getRoles);
        // Writes an empty role set for this person on each entity that was dropped from the
        // import.
        _entityMemberReadWriteDataService.persistMemberRoles(membershipsToRemove, ImmutableSet.of(personId),
                ImmutableSet.of());
        _entityMemberReadWriteDataService.mergeMemberRoles(membershipsToAdd, ImmutableSet.of(personId),
                ImmutableSet.of(), ImmutableSet.of(MEMBER));
        // Records the pre-change roles for every added or removed entity; an entity with no prior
        // membership records an empty set. replaceValues keeps one entry per person.
        Sets.union(membershipsToAdd, membershipsToRemove).forEach(entityId -> {
            oldRoles.computeIfAbsent(entityId, e -> HashMultimap.create())
                    .replaceValues(personId, memberRoles.getOrDefault(entityId, ImmutableSet.of()));
        });

        // New roles are derived from the current roles with the same empty and MEMBER sets passed
        // to mergeMemberRoles, so the event reflects the merged state. Removed entities get no
        // entry here.
        membershipsToAdd.forEach(entityId -> {
            final ImmutableSet<EntityMemberRole> currentRoles = memberRoles.getOrDefault(entityId, ImmutableSet.of());
            final ImmutableSet<EntityMemberRole> r = EntityMemberRoles.replaceRoles(currentRoles, ImmutableSet.of(),
                    ImmutableSet.of(MEMBER));
            newRoles.computeIfAbsent(entityId, e -> HashMultimap.create()).putAll(personId, r);
        });
    }

    private void updatePersonRoles(@Nonnull final ImportUpdateEventCollector importUpdateEventCollector,
            @Nonnull final Set<PersonRole> rolesToAdd, final PersonId personId, final Set<PersonRole> personRoles) {
        // Saves only when at least one wanted role is missing. For example, a person already
        // holding the read-only role triggers no write, while a person with no roles does.
        if (Iterables.any(rolesToAdd, Predicates.not(Predicates.in(personRoles)))) {
            _personRoleService.savePersonRoles(personId, rolesToAdd, false, importUpdateEventCollector);
        }
    }

    @Nonnull
    private SetMultimap<PersonId, EntityId> importMemberships(@Nonnull final List<? extends I> importedPersons)
            throws ImportException {
        final SetMultimap<PersonId, EntityId> importPersonMemberships = HashMultimap.<PersonId, EntityId> create();
        // Memberships from all models are merged, and the HashMultimap collapses a person-entity
        // pair that is delivered more than once.
        for (final MembershipImportModel memberShip : _importDataProvider.getAdditionalImportDataFor(importedPersons)) {
            importPersonMemberships.putAll(memberShip.getMembershipsByPersonId());
        }
        return importPersonMemberships;
    }

    /**
     * Accepts existing entities whose details may be read by the given role.
     */
    private class EntityIsVisibleForRolePredicate implements Predicate<EntityId> {
        private final Role _role;

        /**
         * The role is resolved once per instance, but saveRoles creates a new instance for each
         * person while child passing is on.
         */
        public EntityIsVisibleForRolePredicate(@Nonnull final String roleName) {
            final ImmutableMap<String, ? extends Role> allRoles = _personRoleService.getAllPersonAndStaticRoles();
            _role = AuthorityUtil.valueOf(allRoles, roleName);

        }

        @Override
        public boolean apply(@Nullable final EntityId input) {
            // A null id is rejected before any lookup, so it never reaches the item service.
            if (input == null) {
                return false;
            }

            // An id whose entity cannot be found is logged and excluded rather than failing the
            // person.
            final Item<?> entity = _itemService.getById(input);
            if (entity == null) {
                IMPORT_LOG.warn(
                        "Unable to import membership for entity with id " + input.toString() + " since entity does not exist.");
                return false;
            }
            final PersonIndependentAuthorizationContext auth = _authContextProvider
                    .getPersonIndependentAuthorizationContext();

            // The check is person-independent: it asks only whether the configured role by itself
            // grants the read-details action on the entity.
            return auth.may(entity, StaticEntityAction.ENTITY_READ_DETAILS, ImmutableSet.of(_role));
        }
    }
}
