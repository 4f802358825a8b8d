/*
 * Declares the persistence writes behind entity recommendations: storing one from a recommending
 * person to a recommended person with a message, and deleting them for one entity and recommended
 * person, or in bulk by person ids or by entity ids.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

public interface EntityRecommendationWriteDataService {
  void persistRecommendation(@Nonnull EntityId recommendedEntityId,
      @Nonnull PersonId recommendingPersonId, @Nonnull PersonId recommendedPersonId,
      @Nonnull String message);

  void removeRecommendation(@Nonnull EntityId recommendedEntityId,
      @Nonnull PersonId recommendedPersonId);

  void removeRecommendationsByPersonIds(@Nonnull Set<PersonId> personIds);

  void removeRecommendationsByEntityIds(@Nonnull Set<EntityId> entityIds);
}
