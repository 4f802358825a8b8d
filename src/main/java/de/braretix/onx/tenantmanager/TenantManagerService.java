/*
 * Works out which people manage a tenant. It fetches the tenant's manager ids from the admin
 * connector and splits them by runtime type into profile ids and user group ids. Profiles map
 * straight to person ids, and user groups are expanded into their members through the DAO. Both
 * streams are merged into one unmodifiable set.
 */
package de.braretix.onx.tenantmanager;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantManagerService {

  private final AdminInternalConnector _adminInternalConnector;
  private final UserGroupDAO _userGroupDAO;

  @Autowired
  public TenantManagerService(
      AdminInternalConnector adminInternalConnector, UserGroupDAO userGroupDAO) {
    _adminInternalConnector = adminInternalConnector;
    _userGroupDAO = userGroupDAO;
  }

  public Set<PersonId> getTenantManagers(final TenantId tenantId) {
    // An absent result counts as no managers, so the method returns an empty set and never queries
    // the DAO.
    final Set<TenantManagerId> tenantManagerIds =
        _adminInternalConnector.getTenantManagers(tenantId).orElse(Collections.emptySet());

    // Ids that are neither profile ids nor user group ids pass neither filter and are silently
    // dropped.
    final Set<ProfileId> profileIds =
        tenantManagerIds.stream()
            .filter(ProfileId.class::isInstance)
            .map(ProfileId.class::cast)
            .collect(Collectors.toUnmodifiableSet());

    final Set<UserGroupId> userGroupIds =
        tenantManagerIds.stream()
            .filter(UserGroupId.class::isInstance)
            .map(UserGroupId.class::cast)
            .collect(Collectors.toUnmodifiableSet());

    final Stream<PersonId> personIdsFromProfiles =
        profileIds.stream().map(ProfileId::asPersonId);

    // members of user groups count as tenant managers too; skip the lookup when there are none
    final Stream<PersonId> personIdsFromUserGroups =
        userGroupIds.isEmpty()
            ? Stream.empty()
            : _userGroupDAO.getUserGroupMembers(userGroupIds).stream();

    // Collecting into a set removes duplicates, so a person who is listed directly and also
    // belongs to a manager group appears only once.
    return Stream.concat(personIdsFromProfiles, personIdsFromUserGroups)
        .collect(Collectors.toUnmodifiableSet());
  }
}
