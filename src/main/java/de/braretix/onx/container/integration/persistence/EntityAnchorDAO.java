/*
 * Declares persistence for anchor hrefs attached to entities. Hrefs are written per entity and
 * component and read back grouped by entity. One entity and href pair resolves to the set of
 * components that hold it.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityAnchorDAO {

    void insertEntityAnchors(EntityId entityId, EntityAnchorComponent component, Set<String> hrefs);

    @Nonnull
    ImmutableSetMultimap<EntityId, String> getAnchorsByEntityIds(Set<EntityId> entityIs);

    @Nonnull
    ImmutableSet<EntityAnchorComponent> getComponentTypeByEntityIdAndAnchor(EntityId entityId, String href);

}
