package de.braretix.onx.migration.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Entity specific helper functionality for the import.
 *
 * Important: {@link #isReviewTriggerEnabled()} should return true, if the entity
 * changes are applied as releases with history. In this case
 * {@link #createVersionReleaseModel(EntityType, EntityVersion)} need also be supported.
 *
 * @see EntityImportService
 */
@ParametersAreNonnullByDefault
public interface EntityImportReviewHelper
{
	/**
	 * some helper with all functionality disabled (for projects that not need
	 * this)
	 */
	public static EntityImportReviewHelper DISABLED = new EntityImportReviewHelper()
	{
		// DISABLED reports false here, so callers that check the flag first never reach
		// createVersionReleaseModel.
		@Override
		public boolean isReviewTriggerEnabled()
		{
			return false;
		}

		@Override
		public EntityVersionReleaseClientModel createVersionReleaseModel(final EntityType entityType, final EntityVersion version)
		{
			// Always throws, whatever the arguments. The helper's return type only lets the call
			// stand as a return expression.
			return failWithError("entity version review unsupported");
		}

		// Logs to the import log before throwing, so the failure shows there even if a caller
		// swallows the exception. It never returns normally.
		@Nonnull
		private EntityVersionReleaseClientModel failWithError(@Nonnull final String message)
		{
			EntityImportService.IMPORT_LOG.error(message);
			throw new UnsupportedOperationException(message);
		}

		// Tolerates a null version and always answers false, so nothing imported through DISABLED
		// counts as archived.
		@Override
		public boolean isEntityArchived(final EntityVersion entityVersion)
		{
			return false;
		}

		// Tolerates a null version and always answers false, so nothing imported through DISABLED
		// counts as in review.
		@Override
		public boolean isEntityInReview(final EntityVersion entityVersion)
		{
			return false;
		}

		// There is no default author. Any call throws, so a caller must not ask DISABLED for an
		// author.
		@Override
		public PersonId getEntityVersionAuthor()
		{
			// The logged text and the exception text are the same string; keep both in step when
			// editing.
			final String errorMessage = "getEntityVersionAuthor called for DISABLED EntityImportReviewHelper"; //$NON-NLS-1$
			EntityImportService.IMPORT_LOG.error("getEntityVersionAuthor called for DISABLED EntityImportReviewHelper"); //$NON-NLS-1$
			throw new UnsupportedOperationException(errorMessage);
		}
	};

	/**
	 * IMPORTANT: if this flag is true, then
	 * {@link #createVersionReleaseModel(EntityType, EntityVersion)} must also be supported!
	 *
	 * @return true, if the import causes entity versions with the given review
	 *         status.
	 */
	public boolean isReviewTriggerEnabled();

	/**
	 * create a {@link EntityVersionReleaseClientModel} for the given version.
	 * Important: if this method is supported, then
	 * {@link #isReviewTriggerEnabled()} must return true too
	 *
	 * @param version
	 *            the new entity version, including the changes, which should be
	 *            review by the import (if enabled)
	 * @param entityType
	 * @return the model; implementations that do not support creating such
	 *         models throw an {@link UnsupportedOperationException} (see
	 *         {@link #isReviewTriggerEnabled()})
	 */
	@Nonnull
	public EntityVersionReleaseClientModel createVersionReleaseModel(final EntityType entityType, final EntityVersion version);

	/**
	 * @param entityVersion
	 *            the entity version data of minimum review status requirement
	 *            for import
	 * @return true, if the imported entities are marked as archived
	 */
	public boolean isEntityArchived(@Nullable final EntityVersion entityVersion);

	/**
	 * @param entityVersion
	 *            the entity version data of minimum review status requirement
	 *            for import
	 * @return true, if the imported entities are marked as ready to be
	 *         reviewed
	 */
	public boolean isEntityInReview(@Nullable final EntityVersion entityVersion);

	/**
	 * Provide the version author to assign to the entity version.
	 *
	 * @return The PersonId of the version author.
	 */
	@Nonnull
	public PersonId getEntityVersionAuthor();

	/**
	 * Interface for the data access utility for the
	 * {@link EntityImportReviewHelper}.
	 */
	public interface EntityVersionAccess
	{
		/**
		 * @param versionId
		 *            the version of the entity.
		 * @return the latest public version of the entity before version with
		 *         id = <code>versionId</code> or <code>null</code> if not such
		 *         version exists
		 */
		@CheckForNull
		public EntityVersion getLastPublicVersionBefore(@Nonnull final EntityVersionId versionId);
	}
}
