/*
 * Group as returned by the People service after create or replace.
 */
package de.braretix.onx.scim.integration.people;

import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;

public record PeopleGroup(
    UserGroupId id, String tenantId, String name, Set<String> members) {}
