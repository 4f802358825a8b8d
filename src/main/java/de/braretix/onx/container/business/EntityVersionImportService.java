/*
 * Adds the two operations an import needs to the general entity version service. The first
 * releases a version using dates supplied by the caller, in either create or update mode. The
 * second stages a version for review, with a flag that decides whether a version is created.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionImportService extends EntityVersionService {
	/**
	 * Selects the mode that releaseVersionForImport runs in for the imported version.
	 */
	enum EntityImportType {
		CREATE,
		UPDATE
	}

	/**
	 * Any of the four dates may be null and so left out. The result may also be null, so callers
	 * must check it before use.
	 */
	@CheckForNull
	public EntityVersion releaseVersionForImport(EntityId entityId, MultiWikiVersionId multiWikiVersionId, String statusId, PersonId personId,
			@Nullable Date createDate, @Nullable Date modifyDate, @Nullable Date publishDate, @Nullable Date archiveDate, final EntityImportType importType);

	/**
	 * Differs from the inherited two-argument stageVersionForReview only by the createVersion
	 * flag.
	 */
	@Nonnull
	public EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel releaseModel, final AuthorizationCheckContextWithUserId context,
			final boolean createVersion);
}
