/*
 * Removes recommendations tied to deleted items, split by the kind of id. Entity ids drop the
 * recommendations of those entities. Profile ids are turned into person ids, which drop the
 * recommendations held by those people.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityRecommendationReadWriteDataService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityRecommendationDeletionHandlerImpl implements EntityRecommendationDeletionHandler {

    private final EntityRecommendationReadWriteDataService _recommendationDataService;

    @Autowired
    public EntityRecommendationDeletionHandlerImpl(@Nonnull EntityRecommendationReadWriteDataService recommendationDataService) {
        _recommendationDataService = recommendationDataService;
    }

    @Override
    public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {
        // Nothing happens when the set is empty; otherwise both removals run, each possibly with
        // an empty set.
        if (!CollectionUtil.isEmpty(parentIds)) {
            // Ids of any type other than EntityId and ProfileId are ignored. Example: {entity E1,
            // profile P1, other item X} gives entity set {E1} and the person id of P1, and X
            // affects nothing.
            Iterable<EntityId> entityIds = Iterables.filter(parentIds, EntityId.class);
            _recommendationDataService.removeRecommendationsByEntityIds(ImmutableSet.copyOf(entityIds));

            Iterable<ProfileId> profileIds = Iterables.filter(parentIds, ProfileId.class);
            // Two profiles of the same person collapse into one person id in this set.
            ImmutableSet<PersonId> personIds = ImmutableSet.copyOf(Iterables.transform(profileIds, ProfileId.TO_PERSON_ID));
            _recommendationDataService.removeRecommendationsByPersonIds(personIds);
        }
    }
}
