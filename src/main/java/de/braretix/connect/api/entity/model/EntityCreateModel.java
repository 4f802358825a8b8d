/*
 * Request body for creating an entity, which Jackson builds through the annotated constructor from
 * the JSON properties name, entityType, adminId and parentEntityIds. The object only carries these
 * values and does not validate them.
 */
package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new entity: its name, type name, the profile of its future admin and optionally the entities
 * it is linked below.
 */
@ParametersAreNonnullByDefault
public class EntityCreateModel {

    private final String _name;
    private final String _entityType;
    private final ProfileId _adminId;
    private final ImmutableSet<EntityId> _parentEntityIds;

    /**
     * Each parameter is bound to the JSON property of the same name. An absent parentEntityIds
     * arrives as null, and the constructor does not check any of the other values.
     */
    @JsonCreator
    public EntityCreateModel(@JsonProperty("name") String name, @JsonProperty("entityType") String entityType, @JsonProperty("adminId") ProfileId adminId, @Nullable @JsonProperty("parentEntityIds") ImmutableSet<EntityId> parentEntityIds) {
        _name = name;
        _entityType = entityType;
        _adminId = adminId;
        _parentEntityIds = parentEntityIds;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getEntityType() {
        return _entityType;
    }

    @Nonnull
    public ProfileId getAdminId() {
        return _adminId;
    }

    /**
     * Returns null rather than an empty set when the request leaves parentEntityIds out, so
     * callers must handle both cases.
     */
    @CheckForNull
    public ImmutableSet<EntityId> getParentEntityIds() {
        return _parentEntityIds;
    }

}
