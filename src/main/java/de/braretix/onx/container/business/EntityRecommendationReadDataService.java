package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * This interface contains all methods regarding reading
 * data only for an {@link de.braretix.onx.container.server.shared.model.EntityRecommendation} from the
 * entity service layer.
 * <p> This interface contains read methods from entity service
 * interface that disregards other relations or services.
 *
 */
public interface EntityRecommendationReadDataService {

  /**
   * Gets all users with an entity recommendation for the given entity.
   *
   * @param entityId the given entity.
   * @return set of person ids
   */
  @Nonnull
  ImmutableSet<PersonId> getPersonsWithRecommendationForEntity(@Nonnull final EntityId entityId);

  /**
   * Finds all entity recommendations of a user with given entity types.
   *
   * @param personId the given person who's entity recommendations are returned.
   * @param entityTypes filter for the given entity types
   * @return list of entity recommendations
   */
  @Nonnull
  ImmutableList<EntityRecommendation> getEntityRecommendationsForUser(@Nonnull final PersonId personId, @Nonnull final ImmutableSet<EntityType> entityTypes);

}
