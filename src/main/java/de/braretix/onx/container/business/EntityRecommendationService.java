/*
 * Declares the business operations for recommending an entity to a set of persons with a message
 * and chosen component types, for listing the recommendations of the user in an authorization
 * context, and for withdrawing one by entity id. Each method takes a user-bearing authorization
 * context.
 */
package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

import javax.annotation.Nonnull;

public interface EntityRecommendationService {
  /**
   * Returns a multiset, so one InvitationResultKey may be counted more than once.
   */
  @Nonnull
  ImmutableMultiset<InvitationResultKey> recommendEntityToPersons(@Nonnull EntityId entityId,
      @Nonnull Set<PersonId> recommendedPersonIds,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext, @Nonnull String message,
      @Nonnull Set<ComponentType> recommendedComponents) throws ServiceException;

  /**
   * Keyed by EntityId, so the result holds at most one recommendation per entity.
   */
  @Nonnull
  ImmutableMap<EntityId, EntityRecommendation> getRecommendationsForUser(
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

  void removeRecommendation(@Nonnull EntityId entityId,
      @Nonnull AuthorizationContextWithUserId authorizationContext);
}
