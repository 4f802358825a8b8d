/*
 * Maps the platform actions allowed on an entity to the API's action set for one person's
 * membership. convert looks each allowed action up in a fixed table. It drops an event answer that
 * matches the event status WorkflowStatusConverterFactory reads from the member roles, then adds
 * at most one subscription action based on the option's state. The class holds no mutable state
 * and cannot be instantiated.
 */
package de.braretix.connect.api.entity.converter;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.entity.model.EntityAction;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntitySubscriptionState;
import de.braretix.connect.api.entity.model.EventWorkflowStatus;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Turns the actions the viewer is allowed on an entity into the API actions on a membership. The
 * subscribe permissions become SUBSCRIBE or UNSUBSCRIBE depending on the current subscription, and
 * an event answer the person has already given is not offered again.
 */
@ParametersAreNonnullByDefault
public final class EntityActionConverter {

    /**
     * Lookup table from platform actions to API actions; any allowed action not listed here,
     * including the two subscribe item actions, has no entry and is skipped by the loop in
     * convert. The builder rejects a duplicate key at build time.
     */
    private static final ImmutableMap<Action, EntityAction> ACTIONS = ImmutableMap.<Action, EntityAction>builder()
            .put(StaticEntityAction.ENTITY_ACCEPT_INVITE, EntityAction.ACCEPT_INVITE)
            .put(StaticEntityAction.ENTITY_JOIN, EntityAction.JOIN)
            .put(StaticEntityAction.ENTITY_JOIN_REQUEST, EntityAction.JOIN_REQUEST)
            .put(StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST, EntityAction.REMOVE_JOIN_REQUEST)
            .put(StaticEntityAction.ENTITY_LEAVE, EntityAction.LEAVE)
            .put(StaticEntityAction.ENTITY_MODIFY, EntityAction.MODIFY)
            .put(StaticEntityAction.EVENT_ATTEND, EntityAction.EVENT_ATTEND)
            .put(StaticEntityAction.EVENT_DONT_ATTEND, EntityAction.EVENT_DONT_ATTEND)
            .put(StaticEntityAction.EVENT_MAYBE_ATTEND, EntityAction.EVENT_MAYBE_ATTEND)
            .build();

    private EntityActionConverter() {
    }

    @Nonnull
    public static ImmutableSet<EntityAction> convert(Set<Action> allowedActions, Set<EntityMemberRole> memberRoles,
            EntityOption subscriptionOption) {
        // The event status is read once before the loop; for example, roles holding
        // EVENT_IS_ATTENDING give ATTENDING, so EVENT_ATTEND is dropped while EVENT_DONT_ATTEND
        // and EVENT_MAYBE_ATTEND stay.
        final EventWorkflowStatus eventStatus = WorkflowStatusConverterFactory.convertEventRoles(memberRoles);
        // The set builder ignores repeats and keeps first-insertion order, so the result lists
        // table actions in the iteration order of allowedActions, followed by the subscription
        // action.
        final ImmutableSet.Builder<EntityAction> result = ImmutableSet.builder();
        for (final Action action : allowedActions) {
            final EntityAction entityAction = ACTIONS.get(action);
            if (entityAction != null && !isGivenEventAnswer(entityAction, eventStatus)) {
                result.add(entityAction);
            }
        }
        // Every state other than UNSUBSCRIBED counts as subscribed, so at most one of the two
        // following branches can add anything. A permission that does not fit the state, such as
        // LIKE_SUBSCRIBE while subscribed, adds neither action.
        final boolean subscribed = subscriptionOption.getState() != EntitySubscriptionState.UNSUBSCRIBED;
        if (subscribed && allowedActions.contains(StaticItemAction.UNLIKE_UNSUBSCRIBE)) {
            result.add(EntityAction.UNSUBSCRIBE);
        }
        if (!subscribed && allowedActions.contains(StaticItemAction.LIKE_SUBSCRIBE)) {
            result.add(EntityAction.SUBSCRIBE);
        }
        return result.build();
    }

    /**
     * True only for the three event answers, and only when the status equals that answer. With
     * ON_WAITINGLIST, INVITED or NONE all three answers stay on offer.
     */
    private static boolean isGivenEventAnswer(EntityAction action, EventWorkflowStatus eventStatus) {
        switch (action) {
            case EVENT_ATTEND:
                return eventStatus == EventWorkflowStatus.ATTENDING;
            case EVENT_DONT_ATTEND:
                return eventStatus == EventWorkflowStatus.NOT_ATTENDING;
            case EVENT_MAYBE_ATTEND:
                return eventStatus == EventWorkflowStatus.MAYBE_ATTENDING;
            default:
                return false;
        }
    }
}
