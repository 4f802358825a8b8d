/*
 * Recommends an entity to people, removes a user's own recommendation and lists the current user's
 * recommendations. A recommendation request first checks the recommender's rights. It then splits
 * the targets into people who already hold a recommendation for the entity and new ones. It saves
 * the new ones in one transaction and then posts a NewEntityRecommendationEvent for each. Removal
 * posts an EntityRecommendationUpdateEvent. Entity type order comes from EntityConfigService.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityRecommendationReadWriteDataService;
import de.braretix.onx.container.business.EntityRecommendationService;
import de.braretix.onx.container.business.events.EntityRecommendationUpdateEvent;
import de.braretix.onx.container.business.events.NewEntityRecommendationEvent;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class EntityRecommendationServiceImpl implements EntityRecommendationService {
    static final Logger LOG = LoggerFactory.getLogger(EntityRecommendationServiceImpl.class);

    private final TransactionHelper _transactionHelper;
    private final EntityRecommendationReadWriteDataService _entityRecommendationReadWriteDataService;
    private final EntityConfigService _entityConfigService;
    private final JCEventBus _eventBus;

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityRecommendationServiceImpl(EntityRecommendationReadWriteDataService entityRecommendationReadWriteDataService,
                                           TransactionHelper transactionHelper, EntityConfigService entityConfigService,
                                           JCEventBus eventBus) {
        _entityRecommendationReadWriteDataService = entityRecommendationReadWriteDataService;
        _transactionHelper = transactionHelper;
        _entityConfigService = entityConfigService;
        _eventBus = eventBus;
    }

    @Override
    public ImmutableMultiset<InvitationResultKey> recommendEntityToPersons(
            final EntityId entityId,
            final Set<PersonId> personIds,
            AuthorizationCheckContextWithUserId recommenderAuthCtx,
            final String recommendationMessage,
            final Set<ComponentType> selectedComponentTypes) {

        // An empty target set returns at once, before any permission check.
        if (Iterables.isEmpty(personIds)) {
            return ImmutableMultiset.of();
        }

        final PersonId recommender = recommenderAuthCtx.getUserId();
        // The HTML content right is only required when component types were selected; without a
        // selection the request passes whatever this returns.
        boolean may = recommenderAuthCtx.may(entityId, StaticEntityAction.ENTITY_SELECT_HTML_CONTENT);
        if (!CollectionUtil.isEmpty(selectedComponentTypes) && !may) {
            throw new ServiceException("Invalid recommendation: user " + recommender + " is not allowed to select HTML content from entity " + entityId);
        }

        ImmutableSet<PersonId> personsWithExistingRecommendation = _entityRecommendationReadWriteDataService.getPersonsWithRecommendationForEntity(entityId);

        // Both are views over the snapshot of existing recipients and personIds. Example: targets
        // {A, B, C} and existing {B, D} give personsToSkip {B} and referees {A, C}, so the result
        // holds ALREADY_RECOMMENDED once and RECOMMENDED twice; D is not a target and is ignored.
        final Sets.SetView<PersonId> personsToSkip = Sets.intersection(personsWithExistingRecommendation, personIds);
        final Sets.SetView<PersonId> referees = Sets.difference(personIds, personsWithExistingRecommendation);

        ImmutableMultiset.Builder<InvitationResultKey> result = ImmutableMultiset.builder();
        // Counts are taken before anything is saved; if saving throws, the exception propagates
        // and no result is returned.
        result.setCount(InvitationResultKey.ALREADY_RECOMMENDED, personsToSkip.size());
        result.setCount(InvitationResultKey.RECOMMENDED, referees.size());

        // All new recommendations are saved in one transaction through the data service's
        // insert-or-update.
        _transactionHelper.doInTransaction(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus ts) {
                for (PersonId personId : referees) {
                    _entityRecommendationReadWriteDataService.persistRecommendation(entityId, personId, recommender, recommendationMessage);
                }
            }
        });

        // Events are posted only after doInTransaction returns, and only for new recipients;
        // people skipped as already recommended get no event.
        for (PersonId personId : referees) {
            _eventBus.post(new NewEntityRecommendationEvent(recommender, personId, entityId, recommendationMessage));
        }

        return result.build();
    }

    @Override
    public void removeRecommendation(EntityId entityId, AuthorizationContextWithUserId authorizationContext) {
        PersonId currentUser = authorizationContext.getUserId();
        _entityRecommendationReadWriteDataService.removeRecommendation(entityId, currentUser);
        _eventBus.post(new EntityRecommendationUpdateEvent(currentUser, entityId));
    }

    @Override
    public ImmutableMap<EntityId, EntityRecommendation> getRecommendationsForUser(AuthorizationCheckContextWithUserId authorizationContext) {

        PersonId currentUserId = authorizationContext.getUserId();
        // Restricted to the entity types the config service lists, in its order.
        ImmutableList<EntityRecommendation> recommendations = _entityRecommendationReadWriteDataService.getEntityRecommendationsForUser(
                currentUserId,
                _entityConfigService.getOrderedEntityTypes());

        // Keyed by entity id in list order; Maps.uniqueIndex throws IllegalArgumentException if
        // two recommendations share an entity id.
        return Maps.uniqueIndex(recommendations, new Function<EntityRecommendation, EntityId>() {
            @Override
            public EntityId apply(EntityRecommendation from) {
                return from.getEntityId();
            }
        });
    }
}
