/*
 * Declares storage for recommendations of an entity to a person. Each recommendation is made by a
 * recommender with a reason and is identified by the entity and person pair. Single pairs can be
 * inserted, read, updated and deleted, and bulk deletes remove recommendations by person ids or by
 * entity ids. Two queries list the recommended persons of an entity or the recommendations for a
 * user, filtered by entity type.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface EntityRecommendationDAO {

    void insertRecommendation(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull PersonId recommenderId, @Nonnull String reason);

    /**
     * Returns null when the entity and person pair has no recommendation.
     */
    @CheckForNull
    EntityRecommendation getRecommendationById(@Nonnull EntityId entityId, @Nonnull PersonId personId);

    void deleteRecommendation(@Nonnull EntityId entityId, @Nonnull PersonId personId);

    /**
     * Bulk removal from the person side; the next method does the same from the entity side.
     */
    void deleteRecommendationsByPersonIds(@Nonnull Set<PersonId> personIds);

    void deleteRecommendationsByEntityIds(@Nonnull Set<EntityId> entityIds);

    /**
     * Takes the same arguments as insertRecommendation, so the recommender and reason are replaced
     * for an existing pair.
     */
    void updateRecommendation(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull PersonId recommenderId, @Nonnull String reason);

    @Nonnull
    ImmutableSet<PersonId> getPersonsWithRecommendationForEntity(@Nonnull EntityId entityId);

    @Nonnull
    ImmutableList<EntityRecommendation> getRecommendationsForUser(@Nonnull PersonId personId, @Nonnull ImmutableSet<EntityType> entityTypes);
}
