/*
 * Declares three queries that return MyContentEntity results: one grouped by entity type for a set
 * of types, one listing subscribed pages of a single type, and one listing subscriptions for
 * several types with a maxCount argument. Each takes a different kind of authorization context.
 */
package de.braretix.onx.container;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MyContentsService {
  /**
   * The multimap keys each result by its EntityType, so one type can map to many entities.
   */
  @Nonnull
  ImmutableListMultimap<EntityType, MyContentEntity> getMyContents(Set<EntityType> types,
      SearchAuthorizationCheckContext context);

  @Nonnull
  ImmutableList<MyContentEntity> getMySubscribedPages(EntityType type,
      AuthorizationContextWithUserId context);

  @Nonnull
  ImmutableList<MyContentEntity> getSubscriptionsByTypes(Set<EntityType> entityTypes, int maxCount,
      AuthorizationContext context);
}
