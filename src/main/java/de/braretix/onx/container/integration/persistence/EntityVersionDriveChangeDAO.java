/*
 * Records which drive change each entity version belongs to and answers lookups by entity, by
 * entity version and by drive change, each taking a set of ids. The entity-level and reverse
 * lookups are set multimaps, so one key can yield several ids. The per-version lookup is a plain
 * map with one drive change per version.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityVersionDriveChangeDAO {
    void setDriveChangeForVersion(EntityVersionId entityVersionId, DriveChangeId driveChangeId);

    @Nonnull
    ImmutableSetMultimap<EntityId, DriveChangeId> getDriveChangesForEntity(Set<EntityId> entityIds);

    void updateDriveChangeForAllEntityVersions(EntityId entityId, DriveChangeId newDriveChangeId);

    @Nonnull
    ImmutableSetMultimap<DriveChangeId, EntityVersionId> getEntityVersionsForDriveChanges(Set<DriveChangeId> driveChangeIds);

    @Nonnull
    ImmutableMap<EntityVersionId, DriveChangeId> getDriveChangesForEntityVersions(Set<EntityVersionId> entityVersionIds);

    void deleteByEntityVersions(Set<EntityVersionId> entityVersionId);

    void setInitialDriveChangeVersion(EntityId entityId, DriveChangeId driveChangeId);

    /**
     * Passes drive change ids to the consumer in immutable sets sized by pageSize instead of
     * returning them all at once.
     */
    void forAllDriveChanges(int pageSize, Consumer<ImmutableSet<DriveChangeId>> consumer);
}
