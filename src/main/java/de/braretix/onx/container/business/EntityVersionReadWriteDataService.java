package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionReadWriteDataService {
	/**
	 * A multimap, so one entity can map to several versions. Entities with no matching version
	 * have no key, because Guava multimaps hold no empty keys.
	 */
	@Nonnull
	ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(final Set<EntityId> entityIds, final Set<EntityStatus> statuses);

	/**
	 * A set multimap, so the same version never appears twice under one entity.
	 */
	@Nonnull
	ImmutableSetMultimap<EntityId, EntityVersion> getNewestVersions(Set<EntityId> entityIds);

	/**
	 * Keyed by status, so there is at most one version per status. ImmutableMap cannot hold null
	 * values, so a status with no version is simply absent.
	 */
	@Nonnull
	ImmutableMap<EntityStatus, EntityVersion> getNewestVersionByStatus(EntityId entityId, Set<EntityStatus> statuses);

	@Nonnull
	ImmutableSet<EntityVersion> getNewestVersions(EntityId entityId);

	/**
	 * Returns the id of the created row and never returns null.
	 */
	@Nonnull
	public EntityVersionId create(DBEntityVersion entityVersion);

	public void update(DBEntityVersion entityVersion);

	public void delete(EntityVersionId id);

	public void deleteVersions(Set<EntityVersionId> ids);

	public void updateStatusForEntityVersions(final EntityId entityId, final Set<EntityStatus> entityStatuses, EntityStatus newStatus);

	public void updateStatus(EntityVersionId id, EntityStatus status);

	/**
	 * Returns a map of all versions for the given ids.
	 * 
	 * @param versionIds
	 *            a set of entity version ids to get {@link EntityVersion}s for.
	 * @return a map with all versions for the given ids as values mapped to their id.
	 */
	@Nonnull
	ImmutableMap<EntityVersionId, EntityVersion> getByIdsAsMap(Set<EntityVersionId> versionIds);

	/**
	 * Returns null when no version has this id.
	 */
	@CheckForNull
	EntityVersion getById(EntityVersionId versionId);

	public void clearCacheForEntityId(Set<EntityId> entityIds);

	public void clearIdCacheForVersions(Set<EntityVersionId> entityVersionIds);

	/**
	 * Takes status ids rather than EntityStatus values, unlike updateStatusForEntityVersions.
	 */
	void updateStatusOfVersionsWithStatus(final Set<EntityStatusId> entityStatusIds, final EntityStatus entityStatus);

	/**
	 * offset and count select one page. The result is never null.
	 */
	@Nonnull
	public ListAndCount<EntityVersion> getDeclinedForPerson(int offset, int count, PersonId personId);

	void updateReadDateByEntityVersionId(EntityVersionId entityVersionId, DateWithoutTimezone today);

	/**
	 * Returns a plain int count for the given statuses.
	 */
	int countVersionsForEntity(EntityId entityId, Iterable<EntityStatus> statuses);

	/**
	 * Returns a list of entity versions for the given entity Id filtered by a list of status.
	 * 
	 * @param entityId
	 *            a non-null entity ID
	 * @param statuses
	 *            a non-empty, ordered list of non-null statuses to filter.
	 * @param offset
	 *            a positive offset relative to the number of versions.
	 * @param count
	 *            a positive number
	 * @return a list of entity versions
	 */
	@Nonnull
	ImmutableList<EntityVersion> getVersionsForEntity(EntityId entityId, Iterable<EntityStatus> statuses, int offset, int count);

	/**
	 * Returns null when the entity has no version of that type.
	 */
	public @CheckForNull
	EntityVersionId getLatestVersionByType(EntityId entityId, EntityVersionType type);

	/**
	 * Updates an existing entity version for an import.
	 * 
	 * @param importVersion
	 *            the data for the entity version
	 */
	void updateForImport(DBEntityVersion importVersion);

	/**
	 * Returns null when no earlier non-draft version exists.
	 */
	@CheckForNull
	EntityVersion getLastNonDraftVersionBefore(EntityVersionId version);

	@Nonnull
	ListAndCount<EntityId> getEntityDraftsForAuthor(int offset, int count, PersonId currentUser);

	int getDraftCountForAuthor(PersonId personId);

	/**
	 * Gets the first version for the given entity.
	 * 
	 * @param entityId the entity to get the first version for
	 * @return the first version or <code>null</code>
	 */
	@CheckForNull
	EntityVersionId getFirstVersionForEntity(EntityId entityId);
}
