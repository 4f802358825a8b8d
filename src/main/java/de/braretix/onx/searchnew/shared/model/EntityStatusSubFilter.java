/*
 * Represents a selection of entity statuses for one entity type and is passed to visitors through
 * accept; the type and the status id set together define equality and hashing.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * {@link SubFilter} representing a selection of entity statuses
 */
public class EntityStatusSubFilter implements SubFilter {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private EntityType _entityType;
    /**
     * Guava's ImmutableSet cannot be modified, so the selection stays as it was when set.
     */
    private ImmutableSet<EntityStatusId> _statusIds;

    /**
     * Leaves both fields null; only the two-argument constructor sets them.
     */
    @Deprecated
    public EntityStatusSubFilter() {
    }

    public EntityStatusSubFilter(@Nonnull EntityType entityType, @Nonnull ImmutableSet<EntityStatusId> statusIds) {
        _entityType = entityType;
        _statusIds = statusIds;
    }

    @Nonnull
    public ImmutableSet<EntityStatusId> getStatusIds() {
        return _statusIds;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public <T> T accept(SubFilterVisitor<T> visitor) {
        return visitor.visitEntityStatusSubFilter(this);
    }

    @Override
    public int hashCode() {
        // Hashes both fields in order, so two filters with the same status ids for different
        // entity types hash and compare differently.
        return Objects.hashCode(_entityType, _statusIds);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && obj instanceof EntityStatusSubFilter && Objects
                .equal(_entityType, ((EntityStatusSubFilter)obj)._entityType)
                && Objects.equal(_statusIds, ((EntityStatusSubFilter)obj)._statusIds);
    }

    @Override
    public String toString() {
        // Prints the status ids under the label values.
        return MoreObjects.toStringHelper(this)
            .add("entityType", _entityType)
            .add("values", _statusIds)
            .toString();
    }
}
