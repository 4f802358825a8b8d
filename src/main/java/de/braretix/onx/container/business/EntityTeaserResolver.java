/*
 * Declares resolving teaser texts for entities already loaded as DBEntity values, checked against
 * an authorization context and returned keyed by entity id.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.Map;

import javax.annotation.Nonnull;

public interface EntityTeaserResolver {
  @Nonnull
  ImmutableMap<EntityId, String> getTeaserTexts(
      @Nonnull Map<EntityId, DBEntity> entitiesById,
      @Nonnull AuthorizationCheckContext authorizationContext);
}
