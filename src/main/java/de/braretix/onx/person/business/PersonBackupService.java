/*
 * Archives one person, taking the DeleteActionId of the related deletion action alongside the
 * person's id.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Task backup person
 */
public interface PersonBackupService {

   void archivePerson( @Nonnull PersonId personId, @Nonnull DeleteActionId deleteActionId );

}
