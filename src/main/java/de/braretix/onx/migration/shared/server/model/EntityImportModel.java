/*
 * Pairs a mutable EntityImportBean describing an entity to import with the optional ID of the
 * person who administers it. The no-argument constructor starts with an empty bean and no admin,
 * so callers fill the bean through getEntity. getExternalId reads straight through to that bean.
 * TO_ENTITY_ID, a Guava Function, extracts the entity ID for use in collection transforms.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Import model for entities.
 */
public class EntityImportModel<T> implements ImportModel {

    /**
     * A function mapping an import model to an entity ID.
     *
     * @return The entity ID or <code>null</code> if the input is <code>null</code>.
     */
    public static final Function<EntityImportModel<?>, EntityId> TO_ENTITY_ID =
            new Function<EntityImportModel<?>, EntityId>() {
                @Override
                public EntityId apply(@Nullable EntityImportModel<?> input) {
                    // A null input gives null, and so does a model whose bean has no entity ID set
                    // yet.
                    return input != null ? input.getEntity().getEntityId() : null;
                }
            };

    private final EntityImportBean<T> _entity;
    private final PersonId _adminId;

    public EntityImportModel() {
        this(new EntityImportBean<T>(), null);
    }

    public EntityImportModel(@Nonnull EntityImportBean<T> entityBean, @Nullable PersonId adminId) {
        _entity = entityBean;
        _adminId = adminId;
    }

    @Nonnull
    public EntityImportBean<T> getEntity() {
        return _entity;
    }

    @CheckForNull
    public T getExternalId() {
        return _entity.getExternalId();
    }

    @CheckForNull
    public PersonId getAdminId() {
        return _adminId;
    }

    @Override
    public String toString() {
        // Only the bean is printed; the admin ID is left out.
        return MoreObjects.toStringHelper(this)
            .add("entity", _entity)
            .toString();
    }
}
