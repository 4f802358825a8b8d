package de.braretix.connect.api.entity.service.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntitySubscriptionState;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The subscription option comes from the viewer's explicit subscription to the entity. The viewer
 * may choose among the states reachable with the subscribe and unsubscribe permissions; the
 * current state is listed among them whenever a change is possible. Subscribing with
 * notifications is only offered where the entity allows it.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityOptionServiceImpl implements EntityOptionService {

    private final LikeService _likeService;

    @Autowired
    public EntityOptionServiceImpl(LikeService likeService) {
        _likeService = likeService;
    }

    @Nonnull
    @Override
    public EntityOption getSubscriptionOption(EntityId entityId, AuthorizationContext authContext) {
        final SubscriptionStatus status = _likeService
                .getExplicitSubscriptionStatus(ImmutableSet.of(entityId), authContext)
                .get(entityId);
        if (status == null) {
            return new EntityOption(EntityOption.SUBSCRIPTION, EntitySubscriptionState.UNSUBSCRIBED, ImmutableList.of());
        }
        final EntitySubscriptionState current = convert(status.getState());
        final boolean maySubscribe = status.getPermissions().contains(StaticItemAction.LIKE_SUBSCRIBE);
        final boolean mayUnsubscribe = status.getPermissions().contains(StaticItemAction.UNLIKE_UNSUBSCRIBE);

        final ImmutableSet.Builder<EntitySubscriptionState> possible = ImmutableSet.builder();
        if (maySubscribe) {
            if (status.isCanSubscribeWithNotification()) {
                possible.add(EntitySubscriptionState.SUBSCRIBED);
            }
            possible.add(EntitySubscriptionState.SUBSCRIBED_WITHOUT_MAIL);
        }
        if (mayUnsubscribe) {
            possible.add(EntitySubscriptionState.UNSUBSCRIBED);
        }
        final ImmutableSet<EntitySubscriptionState> states = possible.build();
        if (states.isEmpty() || (states.size() == 1 && states.contains(current))) {
            return new EntityOption(EntityOption.SUBSCRIPTION, current, ImmutableList.of());
        }
        final ImmutableList<EntitySubscriptionState> possibleStates = ImmutableSet.<EntitySubscriptionState>builder()
                .add(current)
                .addAll(states)
                .build()
                .asList();
        return new EntityOption(EntityOption.SUBSCRIPTION, current, possibleStates);
    }

    @Nonnull
    private static EntitySubscriptionState convert(SubscriptionState state) {
        switch (state) {
            case SUBSCRIBED:
                return EntitySubscriptionState.SUBSCRIBED;
            case SUBSCRIBED_WITHOUT_MAIL:
                return EntitySubscriptionState.SUBSCRIBED_WITHOUT_MAIL;
            default:
                return EntitySubscriptionState.UNSUBSCRIBED;
        }
    }
}
