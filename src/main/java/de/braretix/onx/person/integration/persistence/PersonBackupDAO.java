/*
 * Declares creating a backup of one person's data, tied to a delete action id.
 */
package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public interface PersonBackupDAO {

	void createBackup(
			@Nonnull PersonId personId,
			@Nonnull DeleteActionId deleteActionId);

}
