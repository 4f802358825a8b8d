/*
 * Resolves profile items for a set of profile ids. It converts them to person ids, fetches every
 * item in one PersonService call, and keys the result back by the original profile ids.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.ProfileItemHandler;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "profileItemHandler")
public class ProfileItemHandlerImpl implements ProfileItemHandler {

  @Autowired
  private PersonService _personService;

  /**
   * see {@link ProfileItemHandler#getByIds(ImmutableSet)}
   */
  @Override
  public Map<ProfileId, ProfileItem> getByIds(ImmutableSet<ProfileId> ids) {
    ImmutableSet.Builder<PersonId> personIds = ImmutableSet.builder();
    for (ProfileId id : ids) {
      personIds.add(id.asPersonId());
    }

    ImmutableMap<PersonId, ProfileItem> result = _personService.getProfileItemsByPersonIds(personIds.build());
    ImmutableMap.Builder<ProfileId, ProfileItem> globalIdResult = ImmutableMap.builder();
    for (ProfileId id : ids) {
      // The lookup key is rebuilt from the profile's id value. Profiles for which no item was
      // returned are left out, so the map can be smaller than the input.
      ProfileItem profileItem = result.get(new PersonId(id.getId()));
      if (profileItem != null) {
        globalIdResult.put(id, profileItem);
      }
    }
    // The map's iteration order follows the input set, restricted to the ids that were found.
    return globalIdResult.build();
  }
}
