package de.braretix.onx.container.integration.persistence;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.Date;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface EntityVersionDAO {

	/**
	 * Returns the EntityVersion with the given IDs, ordered by creation date descending.
	 *
	 * @param versionIds The versions to get
	 * @return The versions in descending order of creation
	 */
	@Nonnull
	ImmutableSet<EntityVersion> getVersionsByIds(@Nonnull Set<? extends EntityVersionId> versionIds);

	/**
	 * Takes a window of results via offset and limit. Any collection of statuses can be passed as
	 * the Iterable.
	 */
	@Nonnull
	ImmutableList<EntityVersion> getVersionsForEntity(@Nonnull EntityId entityId, @Nonnull Iterable<EntityStatus> status, int offset, int limit);

	/**
	 * May return null, so callers must check before use.
	 */
	@CheckForNull
	EntityVersionId getLatestVersionByType(@Nonnull EntityId entityId, @Nonnull EntityVersionType type);

	int countVersionsForEntity(@Nonnull EntityId entityId, @Nonnull Iterable<EntityStatus> statuses);

	/**
	 * The argument order differs from getVersionsForEntity: offset and count come before the
	 * person id.
	 */
	@Nonnull
	ListAndCount<EntityVersion> getDeclinedForPerson(int offset, int count, @Nonnull PersonId personId);

	/**
	 * readDate is a DateWithoutTimezone, unlike the java.util.Date parameters elsewhere in this
	 * interface.
	 */
	void updateReadDateByEntityVersionId(@Nonnull EntityVersionId entityVersionId, @Nonnull DateWithoutTimezone readDate);

	/**
	 * Takes the IEntityVersion interface, while update and updateForImport take DBEntityVersion.
	 * Returns the new id, never null.
	 */
	@Nonnull
	EntityVersionId create(@Nonnull IEntityVersion entityVersion);

	void update(@Nonnull DBEntityVersion entityVersion);

	void updateForImport(@Nonnull DBEntityVersion entityVersion);

	/**
	 * Deletes a single version; deleteVersionsById covers a set.
	 */
	void deleteVersion(@Nonnull EntityVersionId entityVersionId);

	/**
	 * Deletes all versions from the DB for the given ids
	 *
	 * @param entityVersionIds the set of versions to delete
	 */
	void deleteVersionsById(@Nonnull Set<EntityVersionId> entityVersionIds);

	/**
	 * This date is a java.util.Date instant, not the timezone-free type used for read dates.
	 */
	@Nonnull
	ImmutableList<EntityVersion> getReleasedVersions(@Nonnull Date date);

	/**
	 * @param date The date to check
	 * @return All published versions with entities that have an expiration date set and are expired (expirationDate < date)
	 */
	@Nonnull
	ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDate(@Nonnull Date date);

	/**
	 * @param startDate The start date to check
	 * @param endDate The end date to check
	 * @return All published versions with entities that are expiring within the given date range
	 */
	@Nonnull
	ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDateBetween(@Nonnull Date startDate, @Nonnull Date endDate);

	/**
	 * Updates all entity versions of the given entityId that have one of the given statuses to the new status.
	 */
	void updateStatusForEntityVersions(@Nonnull EntityId entityId, @Nonnull Iterable<EntityStatus> oldStatus, @Nonnull EntityStatus newStatus);

	/**
	 * Changes one version only; updateStatusForEntityVersions changes all matching versions of an
	 * entity at once.
	 */
	void updateStatus(@Nonnull EntityVersionId entityVersionId, @Nonnull EntityStatus status);

	@Nonnull
	ImmutableSet<EntityVersionId> getAllVersionsForEntity(@Nonnull EntityId entityId);

	/**
	 * Here too offset and limit come before the author id, and the result holds entity ids rather
	 * than versions.
	 */
	@Nonnull
    ListAndCount<EntityId> getEntityDraftsForAuthor(int offset, int limit, @Nonnull PersonId authorId);

	int getDraftCountForAuthor(@Nonnull PersonId authorId);

	/**
	 * Returns the newest versions for the given set of entity ids.
	 *
	 * @param entityIds The ids of the entities to get the newest version off
	 * @return The newest versions, in unspecified order
	 */
	@Nonnull
	ImmutableSet<EntityVersion> getNewestVersionsForEntity(@Nonnull Set<? extends EntityId> entityIds);

	/**
	 * Selects versions by EntityStatusId, not by EntityStatus as updateStatusForEntityVersions
	 * does.
	 */
	void updateStatusOfVersionsWithStatus(@Nonnull Set<EntityStatusId> statusIds, @Nonnull EntityStatus newStatus);

	/**
	 * Returns a set of the newest versions for all entities of a certain type that have been created.
	 *
	 * @param entityType the entity type to filter by, never {@code null}
	 * @return A set of the newest versions for all entities of the given type, in unspecified order
	 */
	@Nonnull
	ImmutableSet<EntityVersion> getNewestVersionsForEntityType(@Nonnull EntityType entityType);

	/**
	 * Returns the previous version for a given {@link EntityVersionId} that is not of type {@link EntityVersionType#DRAFT}.
	 *
	 * @param entityVersionId The id for a version of an entity, has to be set
	 * @return The previous version of the entity. Returns null if there is no such version or the DAO is not able to query the database for the version of the entity.
	 */
	@CheckForNull
	EntityVersion getLastNonDraftVersionBefore(@Nonnull EntityVersionId entityVersionId);

	/**
	 * Returns the first version created for an entity.
	 * 
	 * @param entityId The entity to get the first version for
	 * @return The first version or {@code null} if the entity has not been created yet
	 */
	@CheckForNull
	EntityVersionId getFirstVersionForEntity(@Nonnull EntityId entityId);
}
