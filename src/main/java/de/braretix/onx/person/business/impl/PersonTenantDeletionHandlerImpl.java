/*
 * Reacts to a cascade delete by picking the profile ids out of the deleted parent ids and
 * removing, through PersonTenantService, the tenant associations of the matching persons. The
 * deletion context is passed along on each service call, and non-profile ids are ignored.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonTenantDeletionHandler;
import de.braretix.onx.tenant.business.PersonTenantService;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonTenantDeletionHandlerImpl implements PersonTenantDeletionHandler {

  private final PersonTenantService _personTenantService;

  public PersonTenantDeletionHandlerImpl(PersonTenantService personTenantService) {
    _personTenantService = personTenantService;
  }

  @Override
  public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {
    Set<ProfileId> profileIds = filterItemsByType(parentIds, ProfileId.class);
    handleDeletedProfiles(profileIds, deletionContext);
  }

  /**
   * All tenant associations need to be removed for the profile
   *
   * @param profileIds set of profile ids that will be deleted
   * @param deletionContext container where the changes should be registered.
   */
  private void handleDeletedProfiles(Set<ProfileId> profileIds, DeletionContext deletionContext) {
    // Each profile id is converted to its person id, and the service is called once per person
    // with the same deletion context. An empty set makes no calls.
    Set<PersonId> personIds = profileIds.stream()
        .map(ProfileId::asPersonId)
        .collect(Collectors.toSet());
    personIds.forEach(personId -> _personTenantService.deletePersonTenantsForPerson(personId,
        deletionContext));
  }

  /**
   * Keeps only the ids that are instances of the requested type and casts them. All other ids are
   * dropped without error.
   */
  protected <T extends ItemId> Set<T> filterItemsByType(Set<? extends ItemId> itemIds,
      Class<T> type) {
    return itemIds.stream()
        .filter(type::isInstance)
        .map(type::cast)
        .collect(Collectors.toSet());
  }
}
