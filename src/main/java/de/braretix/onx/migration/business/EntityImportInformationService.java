package de.braretix.onx.migration.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All parameters are non-null by default. The result holds only ids taken from the given set, so
 * an empty input can only give an empty result.
 */
@ParametersAreNonnullByDefault
public interface EntityImportInformationService
{
	/**
	 * @param entityIds
	 *            to test
	 * @return The identifiers of entities from <code>entityIds</code> that are in the
	 *         import source, i.e. may be updated by the importer.
	 * @throws ImportException
	 *             if the import source can't be checked
	 */
	@Nonnull
	public Set<EntityId> findEntitiesInImportSource(final Set<EntityId> entityIds) throws ImportException;
	
	/**
	 * @return The set of entity types that are imported by the importer.
	 */
	@Nonnull
	public Set<EntityType> getImportedEntityTypes();
}
