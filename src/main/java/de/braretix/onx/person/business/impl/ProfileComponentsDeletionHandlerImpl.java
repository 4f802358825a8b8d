/*
 * Picks the profile ids out of the deleted parent ids and deletes the profile components of the
 * matching person for each one, making one DAO call per profile. Other id types are ignored, and
 * the deletion context is not used.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.ProfileComponentsDeletionHandler;
import de.braretix.onx.person.integration.persistence.ibatis.PersonDataDeleteDAO;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The {@link ProfileComponentsDeletionHandlerImpl} class handles the delete of profiles.
 * <p/>
 * It deletes the profile components of every deleted profile.
 */
@Service
public class ProfileComponentsDeletionHandlerImpl implements ProfileComponentsDeletionHandler {

  @Autowired
  private PersonDataDeleteDAO _personDeleteDAO;

  @Override
  public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {
    // Iterables.filter returns a lazy view that filters by runtime type. The view is iterated only
    // once, inside handleProfileDelete.
    Iterable<ProfileId> deletedProfileIds = Iterables.filter(parentIds, ProfileId.class);
    handleProfileDelete(deletedProfileIds);
  }

  private void handleProfileDelete(@Nonnull Iterable<ProfileId> profileIds) {
    for (ProfileId profileId : profileIds) {
      PersonId personId = profileId.asPersonId();
      _personDeleteDAO.deleteProfileComponents(personId);
    }
  }
}
