/*
 * Declares anchor operations on entities: indexing components under the entity ids mapped to them,
 * fetching anchor strings for each entity, and resolving a hash within one entity to a tab or to a
 * set of components. Each lookup receives an authorization check context.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityAnchorService {
  void indexComponents(SetMultimap<EntityAnchorComponent, EntityId> entityIdByComponents);

  @Nonnull
  ImmutableSetMultimap<EntityId, String> getAnchors(ImmutableSet<EntityId> entityIds,
      AuthorizationCheckContext ctx);

  /**
   * The result may be null, so callers must handle a hash that resolves to no tab.
   */
  @CheckForNull
  EntityTab getTabForHash(EntityId entityId, String hash,
      final AuthorizationCheckContext authorizationContext);

  @Nonnull
  ImmutableSet<EntityAnchorComponent> getComponentsForHash(EntityId entityId, String hash,
      final AuthorizationCheckContext authorizationContext);
}
