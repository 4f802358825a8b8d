/*
 * Thin layer over EntityRecommendationDAO for recommendations keyed by entity id and person id.
 * Its only logic of its own is the choice between insert and update when a recommendation is
 * saved.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityRecommendationReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityRecommendationReadWriteDataServiceImpl implements EntityRecommendationReadWriteDataService {

    private final EntityRecommendationDAO _recommendationDao;

    @Autowired
    public EntityRecommendationReadWriteDataServiceImpl(@Nonnull EntityRecommendationDAO recommendationDao) {
        _recommendationDao = recommendationDao;
    }

    /**
     * Returns null when the person holds no recommendation for the entity.
     */
    @CheckForNull
    private EntityRecommendation getRecommendationById(@Nonnull EntityId entityId, @Nonnull PersonId personId) {
        return _recommendationDao.getRecommendationById(entityId, personId);
    }

    @Override
    public void persistRecommendation(EntityId entityId, PersonId personId, PersonId recommenderId, String recommendationMessage) {
        if (getRecommendationById(entityId, personId) != null) {
            _recommendationDao.updateRecommendation(entityId, personId, recommenderId, recommendationMessage);
        }
        else {
            _recommendationDao.insertRecommendation(entityId, personId, recommenderId, recommendationMessage);
        }
    }

    @Override
    public void removeRecommendation(EntityId entityId, PersonId personId) {
        _recommendationDao.deleteRecommendation(entityId, personId);
    }

    @Override
    public ImmutableSet<PersonId> getPersonsWithRecommendationForEntity(EntityId entityId) {
        return _recommendationDao.getPersonsWithRecommendationForEntity(entityId);
    }

    @Override
    public void removeRecommendationsByPersonIds(Set<PersonId> personIds) {
        _recommendationDao.deleteRecommendationsByPersonIds(personIds);
    }

    @Override
    public void removeRecommendationsByEntityIds(Set<EntityId> entityIds) {
        _recommendationDao.deleteRecommendationsByEntityIds(entityIds);
    }

    @Override
    public ImmutableList<EntityRecommendation> getEntityRecommendationsForUser(
            PersonId personId, ImmutableSet<EntityType> entityTypes) {
        return _recommendationDao.getRecommendationsForUser(personId, entityTypes);
    }
}
