/*
 * Declares storage operations for entity statuses: insert one and get its id back, read statuses
 * in bulk by entity types or by ids, update one from a template, and delete by ids.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.process.business.model.EntityStatusTemplate;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityStatusDAO {
    @Nonnull
    EntityStatusId insert(DBEntityStatus status);

    @Nonnull
    ImmutableSet<DBEntityStatus> getStatusForEntityType(Set<? extends EntityType> entityTypes);

    void deleteStatus(Set<EntityStatusId> statusIds);

    void updateStatus(DBEntityStatus status, EntityStatusTemplate statusTemplate);

    @Nonnull
    ImmutableSet<DBEntityStatus> getStatusById(Set<EntityStatusId> entityStatusIds);
}
