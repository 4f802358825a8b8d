// Stand-in for the maker's permission client library (not served by any registry): publishes
// single role replacements (a role held by whoever holds the replacement role).
package de.braretix.permission.client.kafka;

import de.braretix.permission.client.model.Role;

import java.util.function.Predicate;

public interface SingleRoleAssignmentProducer {

    /**
     * From now on, holders of the replacement hold the role.
     */
    WaitForOffsets addRoleReplacement(Role role, Role replacement);

    WaitForOffsets deleteRoleReplacement(Role role, Role replacement);

    /**
     * Runs the action, which adds all current replacements again; replacements of roles matching
     * the predicate that it did not add are deleted.
     */
    void republish(Predicate<Role> republishedRoles, Runnable republishAction);
}
