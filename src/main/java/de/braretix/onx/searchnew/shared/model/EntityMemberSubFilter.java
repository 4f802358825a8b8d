/*
 * Restricts results to a given set of entity ids, handed to visitors through accept; equality and
 * hashing follow the set's own.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * {@link SubFilter} to limit all results to a set of entities.
 */
public class EntityMemberSubFilter implements SubFilter {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * Stored as passed in, so later changes to the caller's set show through getEntityIds and
     * change hashCode and equals.
     */
    private final Set<EntityId> _entityIds;

    public EntityMemberSubFilter(@Nonnull Set<EntityId> entityIds) {
        _entityIds = entityIds;
    }

    @Nonnull
    public Set<EntityId> getEntityIds() {
        return _entityIds;
    }

    @Override
    public <T> T accept(SubFilterVisitor<T> visitor) {
        return visitor.visitEntityMemberSubFilter(this);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_entityIds);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && obj instanceof EntityMemberSubFilter && Objects
                .equal(_entityIds, ((EntityMemberSubFilter)obj)._entityIds);
    }

    @Override
    public String toString() {
        // Logs only the number of ids, not the ids themselves; a null set prints as null.
        return MoreObjects.toStringHelper(this)
            .add("entityIds", _entityIds == null ? null : _entityIds.size())
            .toString();
    }
}
