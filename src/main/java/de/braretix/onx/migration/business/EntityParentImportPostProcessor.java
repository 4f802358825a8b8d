package de.braretix.onx.migration.business;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This post processors handles the parent references in entity models found in
 * subclasses of {@link LDAPEntityImportModel}.
 *
 */
public interface EntityParentImportPostProcessor extends ImportPostProcessor<LDAPEntityImportModel<String>>
{
	/**
	 * Result of checkParents for one entity against a parent path. Each constant is one of exactly
	 * three outcomes an implementation can report.
	 */
	public enum ParentCheckStatus
	{
		VALID_FOR_UPDATE,
		INVALID_FOR_UPDATE,
		NO_NEED_TO_UDATE,
	}

	/**
	 * visible for testing: checks the parents of an entity for consistency
	 */
	@Nonnull
	@VisibleForTesting
	public ParentCheckStatus checkParents(@Nonnull final DBEntity entity, @Nonnull final Set<EntityId> parentPath);

}
