package de.braretix.onx.migration.business;

/**
 * This service handles the removal of entities.
 */
public interface EntityRemovalService extends ImportService
{
	/**
	 * Removes the entities
	 */
	public void removeEntities() throws ImportException;

}
