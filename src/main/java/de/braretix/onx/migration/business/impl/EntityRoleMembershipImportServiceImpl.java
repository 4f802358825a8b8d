/*
 * Imports entity role memberships: a data provider supplies batches of membership models, and
 * processBatch folds the models it receives into a set of entity ids and an entity-to-person
 * multimap, then dispatches on the configured role through a visitor. For admins, each entity gets
 * the first imported person as admin or, when none is imported, hands its current admin's role to
 * the default admin. For co-admins, imported persons are granted the role and every other direct
 * co-admin is deleted. For members, imported persons are added and, only when override entity
 * types are configured, database members missing from the import are removed. The role and data
 * provider must be set before an import runs, and every outcome is counted in the shared
 * statistics.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.person.business.PersonService;
import de.braretix.toolbox.clock.Clock;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Imports admin, co-admins and members of Entities. There are
 * two types of imports that are possible:
 * <ul>
 * <li>import members of all entities found by searching in the given search entity ids
 * for member role. Also existing members that were not included in the import data
 * are deleted if entity types are set at {@link #setOverrideMembershipForEntityTypes(List)}
 * <li>import admins/co-admins by providing a single person id for admins respectively a
 * list co-admins for each entity found by searching for the given search entity ids
 * </ul>
 *
 */
public class EntityRoleMembershipImportServiceImpl extends AbstractImportServiceImpl<MembershipImportModel> implements MembershipImportService {

    /**
     * Adds and removes plain members and looks up members by entity type for the member role.
     */
    @Autowired
    private EntityMemberWorkflowImportService _entityMemberWorkflowService;

    /**
     * Performs admin and co-admin changes and reads the current admin and direct co-admins.
     */
    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    /**
     * Role whose memberships are imported.
     */
    private EntityMemberRole _memberRole;

    /**
     * Source of the import batches; it must be set before getImportModels is called.
     */
    private MembershipImportDataProvider _dataProvider;

    /**
     * Passed into the admin change options, where it decides the old admin's fate when a new admin
     * is granted; true unless configured otherwise.
     */
    private boolean _onAdminChangeMakeOldAdminCoAdmin = true;

    /**
     * Empty by default, which makes removeMemberships return at once so the member import only
     * ever adds.
     */
    private ImmutableSet<EntityType> _overrideMembershipForEntityTypes = ImmutableSet.of();

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityRoleMembershipImportServiceImpl(
            PersonService personService,
            UpdateEventHandler updateEventHandler,
            JCEventBus eventBus,
            Clock clock,
            ImportResultMailService importResultMailService,
            ImportProcessLockService importProcessLockService) {
        // The clock is handed to the base class as a supplier of the current time through
        // clock::now.
        super(personService, eventBus, clock::now, importResultMailService, importProcessLockService);
    }

    public void setImportDataProvider(MembershipImportDataProvider dataProvider) {
        _dataProvider = dataProvider;
    }

    public void setMemberRole(@Nonnull EntityMemberRole memberRole) {
        _memberRole = memberRole;
    }

    public void setOnAdminChangeMakeOldAdminCoAdmin(boolean onAdminChangeMakeOldAdminCoAdmin) {
        _onAdminChangeMakeOldAdminCoAdmin = onAdminChangeMakeOldAdminCoAdmin;
    }
    
    /**
     * Each name is converted with EntityType.FROM_NAME and copied into a set, so repeated names
     * collapse, for example ["A", "A"] yields one type.
     */
    public void setOverrideMembershipForEntityTypes(List<String> overrideMembershipForEntityTypes) {
        _overrideMembershipForEntityTypes = ImmutableSet.copyOf(
                Lists.transform(overrideMembershipForEntityTypes, EntityType.FROM_NAME));
    }

    @Nonnull
    @Override
    protected Iterable<List<MembershipImportModel>> getImportModels(ImportSettings importSettings, ImportStatistics importStatistics) throws ImportException {
        // The import settings are not consulted; the provider alone decides how the models are
        // split into batches.
        return _dataProvider.getImportModels(importStatistics);
    }

    @Override
    protected void initBeforeImport() {
        // nothing to do
    }

    @Override
    protected void cleanUpAfterImport() {
    }

    @Override
    public final void importMemberships(final ImportSettings importSettings) throws ImportException {
        // The whole import runs only inside acquireAndExecute of the lock service, with doImport
        // as the locked action.
        _importProcessLockService.acquireAndExecute(() -> doImport(importSettings));
    }

    @Nonnull
    @Override
    public List<MembershipImportModel> processBatch(
            TenantId tenantId,
            List<? extends MembershipImportModel> importModels,
            final ImportStatistics statistics,
            ImportUpdateEventCollector eventCollector){
        // Nothing is ever added to this list, so the batch hands no models on for post-processing.
        final List<MembershipImportModel> toPostProcess = Lists.newArrayList();
        // The HashMultimap drops a person repeated for the same entity across models. Entity ids
        // are collected separately so an entity listed without any persons is still visited, which
        // is what triggers the default-admin transfer or the removal of all its members.
        SetMultimap<EntityId, PersonId> importedMemberships = HashMultimap.create();
        Set<EntityId> importedEntityIds = Sets.newHashSet();
        for (MembershipImportModel memberShip : importModels) {
            importedEntityIds.addAll(memberShip.getEntityIds());
            importedMemberships.putAll(memberShip.getMembershipsByEntityId());
        }
        
        // The role's accept calls back the matching visit method of the processor, which works on
        // the merged data of this batch only.
        _memberRole.accept(new RoleSpecificMembershipImportProcessor(importedEntityIds, importedMemberships, statistics, eventCollector));
        return toPostProcess;
    }

    /**
     * Applies the merged batch for one role; it keeps no state beyond the data handed to it, so a
     * new instance is built per batch.
     */
    private final class RoleSpecificMembershipImportProcessor extends EntityMemberRole.DefaultVisitor<Object> {

        private final SetMultimap<EntityId, PersonId> _importedMemberships;
        private final Set<EntityId> _importedEntityIds;
        private final ImportStatistics _statistics;
        private final ServerEventCollector _eventCollector;

        private RoleSpecificMembershipImportProcessor(
                @Nonnull Set<EntityId> importedEntityIds,
                @Nonnull SetMultimap<EntityId, PersonId> importedMemberships,
                @Nonnull final ImportStatistics statistics,
                @Nonnull ServerEventCollector eventCollector) {
            _importedEntityIds = importedEntityIds;
            _importedMemberships = importedMemberships;
            _statistics = statistics;
            _eventCollector = eventCollector;
        }

        @Override
        public Object visitAdmin() {
            // Admin changes send no email and post no workstream message; whether the replaced
            // admin stays on as co-admin follows the configured flag.
            final MemberChangeOptions adminChangeOptions =
                    MemberChangeOptions.builder()
                            .disableEmailNotification()
                            .setEntityNewMembershipWorkstreamMessage(false)
                            .setMakeOldAdminCoAdmin(_onAdminChangeMakeOldAdminCoAdmin)
                            .build();
            for (EntityId entityId : _importedEntityIds) {
                Set<PersonId> importedAdminIds = _importedMemberships.get(entityId);
                // No person imported for this entity means the current admin is taken away and the
                // role moved to the default admin; without a current admin there is nothing to
                // move and the entity counts as failed.
                if (CollectionUtils.isEmpty(importedAdminIds)) {
                    final EntityMember admin = _entityAdministrationService.getAdmin(entityId);
                    PersonId adminId = admin != null ? admin.getPersonId() : null;
                    if(adminId == null) {
                        PersonImportService.IMPORT_LOG.error("No admin imported for entity id {}, but current admin is not present!", entityId);
                        _statistics.incFailed();
                        continue;
                    }

                    try {
                        PersonImportService.IMPORT_LOG.warn("No admin imported for entity id {}, so current admin with id {} is removed, admin role will be transferred to default.", entityId, adminId);
                        // The entity counts as updated only if the transfer returns normally; an
                        // admin-role exception and any other exception are each counted as one
                        // failure.
                        _entityAdministrationService.transferAdminRightsToDefaultAdmin(entityId, adminId, adminChangeOptions);
                        _statistics.incUpdated();
                    } catch (AdminRoleForEntitiesException e) {
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error("Failed to remove current admin with id {} from entity id {}.", adminId, entityId);
                    } catch (Exception e) {
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error(String.format("Failed to remove admin for entity %1$s", entityId), e);
                    }
                } else {
                    // The set from a HashMultimap has no defined order, so with several imported
                    // admins the chosen one is whichever the iterator yields first.
                    if (importedAdminIds.size() > 1) {
                        PersonImportService.IMPORT_LOG.warn("Retrieved more than one admin for entity id {}, using first person of retrieved {}.", entityId, importedAdminIds);
                    }
                    PersonId newAdminId = importedAdminIds.iterator().next();
                    try {
                        PersonImportService.IMPORT_LOG.info("Membership import: Set admin of entity " + entityId + " to person with id " + newAdminId);
                        // Transform membership into new admin role
                        _entityAdministrationService.grantMemberToAdmin(entityId, newAdminId, adminChangeOptions);
                        _statistics.incUpdated();
                    } catch (Exception e) {
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error(String.format("Failed to set admin for entity %1$s for person ids %2$s", entityId, newAdminId), e);
                    }
                }
            }

            return this;
        }

        @Override
        public Object visitCoAdmin() {
            // Co-admin changes use the same silent options as admins but leave the old-admin
            // setting at the builder default.
            final MemberChangeOptions coAdminChangeOptions =
                    MemberChangeOptions.builder()
                            .disableEmailNotification()
                            .setEntityNewMembershipWorkstreamMessage(false)
                            .build();
            // We need to first add the co-admins
            for (EntityId entityId : _importedEntityIds) {
                Set<PersonId> memberIds = _importedMemberships.get(entityId);
                // A copy is taken so the removal filter below tests against a fixed set; with no
                // imported persons the set is empty and every existing direct co-admin gets
                // deleted.
                Set<PersonId> importedCoAdminIds = CollectionUtils.isEmpty(memberIds) ? Sets.<PersonId>newHashSet() : Sets.newHashSet(memberIds);
                try {
                    // The existing co-admins are read before granting, so the removal list is
                    // built from the state before this import.
                    Iterable<EntityMemberWithPerson> coAdminMembers = _entityAdministrationService.getDirectCoAdmins(entityId);
                    //log the info message before
                    PersonImportService.IMPORT_LOG.info("Membership import: Adding co-admins to entity " + entityId+ ": " + importedCoAdminIds);
                    for (PersonId coAdminId : importedCoAdminIds) {
                        try {
                            // Each person is granted alone, so a ServiceException skips only that
                            // person and does not stop the rest or change the entity's count.
                            _entityAdministrationService.grantMembersToCoAdmin(entityId, ImmutableSet.of(coAdminId), coAdminChangeOptions);
                        } catch (ServiceException e) {
                            PersonImportService.IMPORT_LOG.error(String.format("Failed to add co-admin role to entity %1$s for person id %2$s", entityId, coAdminId), e);
                        }
                    }

                    // Delete other co-admins
                    Iterable<EntityMemberWithPerson> coAdminsToRemove =
                            Iterables.filter(coAdminMembers, Predicates.not(Predicates.compose(Predicates.in(importedCoAdminIds), EntityMember.GET_PERSON_ID)));
                    // Removal keeps existing co-admins whose person id is not imported, for
                    // example existing {p1, p2} and imported {p2, p3} grants p3 and deletes p1.
                    if(!Iterables.isEmpty(coAdminsToRemove)){
                        PersonImportService.IMPORT_LOG.info("Membership import: Removing co-admins from entity " + entityId+ ": " + Iterables.transform(coAdminsToRemove, EntityMember.GET_PERSON_ID));
                    }
                    // Each co-admin is deleted in its own call using the entity id stored on the
                    // member record.
                    for(EntityMember coAdminMember: coAdminsToRemove){
                        _entityAdministrationService.deleteCoAdmins(coAdminMember.getEntityId(), ImmutableSet.of(coAdminMember.getPersonId()));
                    }
                    // One update is counted per entity, however many single grants failed; any
                    // other exception ends this entity's work and counts one failure.
                    _statistics.incUpdated();
                } catch (Exception e) {
                    PersonImportService.IMPORT_LOG.error(String.format("Failed to add co-admin role to entity %1$s for person ids %2$s", entityId, importedCoAdminIds), e);
                    _statistics.incFailed();
                }
            }

            return this;
        }

        @Override
        public Object visitMember() {
            // Member changes also skip subscription updates and never make an old admin co-admin;
            // adding runs before removing so both steps share these options.
            final MemberChangeOptions noNotificationOptions = MemberChangeOptions.builder()
                    .disableEmailNotification()
                    .setEntityNewMembershipWorkstreamMessage(false)
                    .setMakeOldAdminCoAdmin(false)
                    .setUpdateSubscriptions(false)
                    .build();
            // first add members
            addMemberships(noNotificationOptions);
            // then remove members
            removeMemberships(noNotificationOptions);

            return this;
        }

        /**
         * Entities without imported persons are skipped here, and one insertion is counted per
         * entity, not per person added.
         */
        private void addMemberships(@Nonnull MemberChangeOptions options) {
            for (EntityId entityId : _importedEntityIds) {
                Set<PersonId> memberIds = _importedMemberships.get(entityId);

                if (!CollectionUtils.isEmpty(memberIds)) {
                    try {
                        // log the info before processing
                        PersonImportService.IMPORT_LOG.info("Membership import: Adding members to entity " + entityId + ": " + memberIds);
                        _entityMemberWorkflowService.addMembers(entityId, memberIds, options, _eventCollector);
                        _statistics.incInserted();
                    } catch (ServiceException | DAOException e) {
                        _statistics.incFailed();
                        PersonImportService.IMPORT_LOG.error(String.format("Failed to add members to entity %1$s for person ids %2$s", entityId, memberIds), e);
                    }
                }
            }            
        }

        private void removeMemberships(@Nonnull MemberChangeOptions options) {
            // Removal needs configured override types and at least one imported entity; otherwise
            // the import only adds members.
            if (_overrideMembershipForEntityTypes.isEmpty() || _importedEntityIds.isEmpty()) {
                return;
            }
            ImmutableSetMultimap<EntityId, PersonId> dbMembers;
            try {
                // The lookup is limited to the override types, the imported entity ids and the
                // member role, so entities of other types return no database members and lose
                // none.
                dbMembers = _entityMemberWorkflowService.getEntityMembersByEntityTypesAndEntityIdsAndRoles(
                        _overrideMembershipForEntityTypes, _importedEntityIds, ImmutableSet.of(EntityMemberRole.MEMBER));
            } catch (ServiceException | DAOException e) {
                PersonImportService.IMPORT_LOG.error("Could not retrieve memberships by ids and roles", e);
                _statistics.incFailed();
                return;
            }
            for (EntityId importedEntityId : _importedEntityIds) {
                // database members minus imported members
                Set<PersonId> membersToRemove = Sets.difference(dbMembers.get(importedEntityId), _importedMemberships.get(importedEntityId));
                if (!membersToRemove.isEmpty()) {
                    try {
                        PersonImportService.IMPORT_LOG.info("Removing members {} from entity id {}", membersToRemove, importedEntityId);
                        _entityMemberWorkflowService.removeMembers(importedEntityId, membersToRemove, options, _eventCollector);
                        // One update is counted per entity whose surplus members were removed; a
                        // failed removal counts one failure and the loop moves on to the next
                        // entity.
                        _statistics.incUpdated();
                    } catch (ServiceException | DAOException e) {
                        PersonImportService.IMPORT_LOG.error("Could not remove members from entity id " + importedEntityId, e);
                        _statistics.incFailed();
                    }
                }
            }
        }

        /**
         * Returns the processor itself and changes nothing.
         */
        @Override
        protected Object getDefault() {
            return this;
        }
    }
}
