// Stand-in for the maker's permission client library (not served by any registry): the questions
// the application asks the permission service.
package de.braretix.permission.client.rest;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;

import java.util.Set;

/**
 * All methods throw {@link PermissionRequestFailedExeception} when the service cannot be asked.
 */
public interface PermissionRequestConnector {

    /**
     * The result for each of the roles when the user holds the given user roles.
     */
    ImmutableMap<Role, AuthorizationResult> hasRoles(Set<Role> roles, Set<Role> userRoles);

    /**
     * Those of the roles that a user holding the given user roles has.
     */
    ImmutableSet<Role> filterRoles(Set<Role> roles, Set<Role> userRoles);

    /**
     * Keys are user roles, values the roles to check for them; returns the granted pairs.
     */
    ImmutableSetMultimap<Role, Role> filterRoles(SetMultimap<Role, Role> userRolesToRoles);

    /**
     * For each item id, the roles that may see the item.
     */
    ImmutableSetMultimap<String, Role> visibility(Set<String> itemIds);

    /**
     * True when the service answers its heartbeat with a success status.
     */
    boolean heartbeat();

    /**
     * The next offset the permission service will consume from the partition, i.e. every record
     * below it has been processed; 0 when it has consumed nothing from it yet.
     */
    long consumedOffset(String topic, int partition);
}
