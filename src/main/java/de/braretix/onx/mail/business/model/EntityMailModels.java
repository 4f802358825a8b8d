/*
 * Factory for EntityMailModel instances, all backed by one private immutable implementation.
 * createForDBEntity copies name, id and type out of a DBEntity. The test-visible factories pass
 * those values in directly.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityMailModels {

    /**
     * Private, so callers only obtain it through the static factories and only see the
     * EntityMailModel interface. All fields are final, so each instance is fixed once built.
     */
    private static final class EntityMailModelImplementation implements EntityMailModel {

        private final String _name;
        private final EntityId _entityId;
        private final EntityType _type;

        private EntityMailModelImplementation(@Nonnull String name, @Nonnull EntityId entityId,
            @Nonnull EntityType type, @Nullable String externalDomain, @Nullable String subdomain) {
            _name = name;
            _entityId = entityId;
            _type = type;
        }

        /**
         * Reads name, id and type from the entity once, at construction. Later getter calls never
         * consult the DBEntity again.
         */
        public EntityMailModelImplementation(@Nonnull DBEntity entity) {
            _name = entity.getName();
            _entityId = entity.getId();
            _type = entity.getType();
        }

        @Override
        public EntityType getType() {
            return _type;
        }

        @Override
        public EntityId getId() {
            return _entityId;
        }

        @Override
        public String getName() {
            return _name;
        }
    }

    /**
     * Wraps a persisted entity for use in mail templates. Each call creates a new instance.
     */
    @Nonnull
    public static EntityMailModel createForDBEntity(@Nonnull DBEntity entity) {
        return new EntityMailModelImplementation(entity);
    }

    @Nonnull
    @VisibleForTesting
    public static EntityMailModel createForTest(@Nonnull EntityType type, @Nonnull String name,
        @Nonnull EntityId entityId) {
        // Passes null for both trailing strings, so the result carries only the given type, name
        // and id.
        return new EntityMailModelImplementation(name, entityId, type, null, null);
    }

    @Nonnull
    @VisibleForTesting
    public static EntityMailModel createWithExternalDomain(@Nonnull EntityType type, @Nonnull String name,
        @Nonnull EntityId entityId, @Nonnull String external) {
        // Same construction as createForTest, except the external string is handed to the
        // constructor as its fourth argument.
        return new EntityMailModelImplementation(name, entityId, type, external, null);
    }

    @Nonnull
    @VisibleForTesting
    public static EntityMailModel createWithSubdomain(@Nonnull EntityType type, @Nonnull String name,
        @Nonnull EntityId entityId, @Nonnull String subdomain) {
        // Same construction as createForTest, except the subdomain is handed to the constructor as
        // its fifth argument.
        return new EntityMailModelImplementation(name, entityId, type, null, subdomain);
    }
}
