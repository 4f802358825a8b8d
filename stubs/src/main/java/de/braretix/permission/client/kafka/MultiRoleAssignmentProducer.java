// Stand-in for the maker's permission client library (not served by any registry): publishes the
// complete list of replacement roles for a role.
package de.braretix.permission.client.kafka;

import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MultiRoleAssignmentProducer {

    /**
     * For each role, its replacements become exactly the listed roles; an empty list removes them
     * all.
     */
    WaitForOffsets publishRoleReplacements(Map<Role, List<Role>> roleReplacements);

    /**
     * Runs the action, which publishes all replacements again; item roles with one of the names on
     * items of the type that it did not publish are removed.
     */
    void republishForItemRoles(String itemType, Set<String> roleNames, Runnable republishAction);
}
