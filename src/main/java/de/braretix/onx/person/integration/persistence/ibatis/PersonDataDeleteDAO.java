package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Implemented by IbatisPersonDAO; deletion code can depend on this method alone.
 */
public interface PersonDataDeleteDAO {

	/**
	 * Delete all profile components that belong to specific person.
	 *
	 * @param personId person ID
	 */
	void deleteProfileComponents(@Nonnull PersonId personId);
}
