/*
 * Turns a channel's privacy settings into person roles and backs each role with a user group for
 * the news migration. getPersonRolesForChannel narrows the VISIBILITY and ENTITY_EDIT authority
 * names from the entity service to visible person roles. getUserGroupForRole looks up a role's
 * group in the migration mapping table under PERSON_ROLE_MIGRATION, and if there is none it
 * creates one and records it. exportPeopleToUserGroups later reads every such mapping and
 * publishes each role holder into its group. Groups mapped after that call get no members from it.
 */
package de.braretix.onx.news.migration.channel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.integration.persistence.MigrationMappingDAO;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonRolesMigrationService {

    private static final Logger LOG = LoggerFactory.getLogger(PersonRolesMigrationService.class);

    /**
     * Name of the mapping-table entries that link a role to its user group. getUserGroupForRole
     * reads and writes them, and exportPeopleToUserGroups reads all of them.
     */
    private static final String PERSON_ROLE_MIGRATION = "PERSON_ROLE_MIGRATION";
    private final PersonRoleService _personRoleService;
    private final EntityService _entityService;
    private final PeopleInternalApiConnector _peopleInternalApiConnector;
    private final MigrationMappingDAO _migrationMappingDAO;
    private final UserGroupMembershipsImportPublisher _userGroupMembershipsImportPublisher;
    private final PersonService _personService;

    @Autowired
    public PersonRolesMigrationService(
        final PersonRoleService personRoleService,
        final EntityService entityService,
        final PeopleInternalApiConnector peopleInternalApiConnector,
        final MigrationMappingDAO migrationMappingDAO,
        final UserGroupMembershipsImportPublisher userGroupMembershipsImportPublisher,
        final PersonService personService) {

        _personRoleService = personRoleService;
        _entityService = entityService;
        _peopleInternalApiConnector = peopleInternalApiConnector;
        _migrationMappingDAO = migrationMappingDAO;
        _userGroupMembershipsImportPublisher = userGroupMembershipsImportPublisher;
        _personService = personService;
    }

    /**
     * Returns the channel's selected authority names for VISIBILITY and ENTITY_EDIT only. Besides
     * role names, these may include LOGGED_IN and ENTITY_MEMBER, which ChannelMigrationService
     * checks for.
     */
    @Nonnull
    public ImmutableSetMultimap<DBPrivacyType, String> getRolesForChannel(final EntityId entityId) {
        final DBEntity channelEntity = _entityService.getByIdNotNull(entityId);
        return getRelevantTypes(channelEntity);
    }

    private ImmutableSetMultimap<DBPrivacyType, String> getRelevantTypes(final DBEntity channelEntity) {
        final EntityItem item = new EntityItem(channelEntity);

        return _entityService.getPrivacySelectedAuthorityNames(item,
            ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.ENTITY_EDIT));
    }

    /**
     * Keeps only authority names that are also visible person role names, after removing the three
     * excluded ones. Example: VISIBILITY={LOGGED_IN, EDITOR, SUPERADMIN} with visible roles
     * {EDITOR, SUPERADMIN} yields {EDITOR}. A type with no matching role is absent from the
     * result.
     */
    public ImmutableSetMultimap<DBPrivacyType, String>  getPersonRolesForChannel(final EntityId entityId) {
        // Copied into a list owned here, so removeAll below changes only this copy.
        final List<String>                 availablePersonRoles = new ArrayList<>(_personRoleService.getVisibleRoleNames());
        final ImmutableSetMultimap<DBPrivacyType, String>     rolesForChannel      = getRolesForChannel(entityId);
        final ImmutableSet<String>         visibilityRoles      = rolesForChannel.get(DBPrivacyType.VISIBILITY);
        final ImmutableSet<String>         editRoles            = rolesForChannel.get(DBPrivacyType.ENTITY_EDIT);
        final ImmutableSetMultimap.Builder<DBPrivacyType, String> personRolesForChannel =
            ImmutableSetMultimap.builder();

        availablePersonRoles.removeAll(List.of("SUPERADMIN", "TRANSLATOR", "BACKENDADMIN"));

        personRolesForChannel.putAll(DBPrivacyType.VISIBILITY,
            visibilityRoles.stream().filter(availablePersonRoles::contains).collect(Collectors.toList()));
        personRolesForChannel.putAll(DBPrivacyType.ENTITY_EDIT,
            editRoles.stream().filter(availablePersonRoles::contains).collect(Collectors.toList()));

        return personRolesForChannel.build();
    }

    /**
     * The mapping is looked up by role alone, so once a group exists for a role it is reused
     * whatever tenantId is passed. tenantId matters only when the group is first created. If
     * several groups are mapped to the role, the first one the set yields is used. A new group is
     * named after the role with "_migriert" appended, and its mapping is stored at once, so later
     * channels with the same role reuse it.
     */
    public UserGroupId getUserGroupForRole(final TenantId tenantId, final String role) {
        final ImmutableSet<String> tenantRoleUserGroup =
            _migrationMappingDAO.getByNameAndKey(PERSON_ROLE_MIGRATION, role);

        if (!tenantRoleUserGroup.isEmpty()) {
            return UserGroupId.parseOrThrow(tenantRoleUserGroup.stream().iterator().next());
        } else {
            final UserGroupId userGroupId =
                _peopleInternalApiConnector.createUserGroupFromPersonRoleForMigration(role + "_migriert", tenantId);
            _migrationMappingDAO.insertMapping(PERSON_ROLE_MIGRATION, role, userGroupId.toString());
            LOG.info("Usergroup {} for person role {} created", userGroupId, role);

            return userGroupId;
        }
    }

    /**
     * Adds every current holder of each mapped role to that role's group, with one publish call
     * per person. A role mapped to several groups fills each of them. An empty mapping table leads
     * to no calls at all.
     */
    public void exportPeopleToUserGroups() {
        final ImmutableSetMultimap<String, String> migratedRoles =
            _migrationMappingDAO.getByName(PERSON_ROLE_MIGRATION);

        if (!migratedRoles.isEmpty()) {
            migratedRoles.forEach((role, usergroup) -> {
                final List<PersonId> personIds = _personService.getPersonIdsByRole(List.of(role));

                for (final PersonId personId : personIds) {
                    _userGroupMembershipsImportPublisher.addProfileIdToUserGroup(personId.asProfileId(),
                        UserGroupId.parseOrThrow(usergroup));
                }
                LOG.info("Added {} personIds in usergroup {}", personIds.size(), usergroup);
            });
        }
    }
}
