/*
 * Immutable value for one subscription: the item, the subscriber, its state and its type, all set
 * once in the constructor and only read back through getters. The static GET_ functions expose
 * single fields to Guava collection operations. IS_SUBSCRIBED builds on GET_STATE to filter
 * models. Subscriptions uses these functions to group models by item, and IbatisLikeDAO builds
 * instances from database rows.
 */
package de.braretix.onx.like.business.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SubscriptionModel implements Serializable
{
    /**
     * Extracts the state so it can be combined with Predicates.compose, as IS_SUBSCRIBED and
     * Subscriptions.subscribersPerItem do.
     */
    public static final Function<SubscriptionModel, SubscriptionState> GET_STATE = new NullPermeableFunction<SubscriptionModel, SubscriptionState>()
    {

        @Override
        protected SubscriptionState applySafe(final SubscriptionModel input)
        {
            return input.getState();
        }
    };

    public static final Function<SubscriptionModel, ItemId> GET_ITEM_ID = new NullPermeableFunction<SubscriptionModel, ItemId>()
    {

        @Override
        protected ItemId applySafe(final SubscriptionModel input)
        {
            return input.getItemId();
        }
    };

    public static final Function<SubscriptionModel, PersonId> GET_SUBSCRIBER_ID = new NullPermeableFunction<SubscriptionModel, PersonId>()
    {

        @Override
        protected PersonId applySafe(final SubscriptionModel input)
        {
            return input.getSubscriberId();
        }
    };

    /**
     * Tests membership in SUBSCRIBED_SET rather than equality with one state, so a model passes
     * whenever its state is any member of that set.
     */
    public static final Predicate<SubscriptionModel> IS_SUBSCRIBED = Predicates.compose(
            Predicates.in(SubscriptionState.SUBSCRIBED_SET), GET_STATE);

    /**
     * Instances are Serializable, so the four field types must be serializable too for
     * serialization to succeed.
     */
    private static final long serialVersionUID = 1L;

    private final ItemId _itemId;

    private final PersonId _subscriberId;

    private final SubscriptionState _state;

    private final SubscriptionType _type;

    public SubscriptionModel(final ItemId itemId, final PersonId subscriberId, final SubscriptionState state,
                             final SubscriptionType type)
    {
        super();
        _itemId = itemId;
        _subscriberId = subscriberId;
        _state = state;
        _type = type;
    }

    @Nonnull
    public ItemId getItemId()
    {
        return _itemId;
    }

    @Nonnull
    public PersonId getSubscriberId()
    {
        return _subscriberId;
    }

    @Nonnull
    public SubscriptionState getState()
    {
        return _state;
    }

    @Nonnull
    public SubscriptionType getType()
    {
        return _type;
    }

    @Override
    public String toString()
    {
        // Lists all four fields under their names, which is useful when logging tables or
        // multimaps of models.
        return MoreObjects.toStringHelper(this).add("itemId", _itemId).add("subscriberId", _subscriberId)
                .add("state", _state).add("type", _type).toString();
    }
}
