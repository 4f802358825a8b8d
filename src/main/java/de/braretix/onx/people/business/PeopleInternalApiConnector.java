/*
 * Calls into the people internal API: publish and reindex all user groups, check availability and
 * version match, migrate the all-users role, and create a tenant's user group.
 */
package de.braretix.onx.people.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PeopleInternalApiConnector {

    void publishAllUserGroups();

    void reindexAllUserGroups();

    boolean available();

    boolean hasSameJucoVersion();

    void migrateAllUsersRole();

    UserGroupId createUserGroupFromPersonRoleForMigration(String userGroupName, TenantId tenantId);

}
