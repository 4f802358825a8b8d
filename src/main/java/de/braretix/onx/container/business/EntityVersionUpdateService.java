/*
 * Declares the single operation that releases an entity version into a given status and version
 * type for a person. A flag marks releases driven by an import.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionUpdateService {

	@CheckReturnValue
	@Nonnull
	public EntityVersionReleaseEvent releaseVersion(final EntityVersionId versionToEditId, final EntityStatusId entityStatusId,
			EntityVersionType versionType, final PersonId personId, final boolean isImport);
}
