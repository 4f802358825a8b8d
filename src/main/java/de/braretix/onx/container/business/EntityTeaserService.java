/*
 * Declares loading entity teasers of a given TeaserType by id, and building teaser texts for
 * entities that are already loaded.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface EntityTeaserService {
  /**
   * Needs a context with a user id, while getTeaserTexts needs a context with a locale instead.
   */
  @Nonnull
  List<EntityTeaser> getTeasersByIds(@Nonnull TeaserType teaserType,
      @Nonnull List<EntityId> ids,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Unlike EntityTeaserResolver, this variant also takes a TeaserType and a locale-bearing
   * context.
   */
  @Nonnull
  ImmutableMap<EntityId, String> getTeaserTexts(
      @Nonnull TeaserType teaserType,
      @Nonnull Map<EntityId, DBEntity> entitiesById,
      @Nonnull AuthorizationCheckContextWithLocale authorizationContext);
}
