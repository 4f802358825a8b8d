/*
 * Reads and writes which app id an entity type is mapped to: lookups take a set of types and
 * return an immutable map, while writes set one type at a time with a nullable app id.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityTypeAppMappingDAO {
    @Nonnull
    ImmutableMap<EntityType, AppId> getMapping(Set<? extends EntityType> entityTypes);

    void setMapping(EntityType entityType, @Nullable AppId appId);
}
