/*
 * Pairs a user group id with the person uid of one member of that group.
 */
package de.braretix.onx.scim.persistence.model;

import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.usergroup.model.UserGroupId;

public record DbScimGroupMember(UserGroupId groupId, PersonUid memberUid) {}
