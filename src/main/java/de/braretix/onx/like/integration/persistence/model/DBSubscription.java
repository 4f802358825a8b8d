package de.braretix.onx.like.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@SuppressWarnings("deprecation")
@ParametersAreNonnullByDefault
public class DBSubscription
{
    /**
     * ACHTUNG!
     * Wenn ihr hier in diesem Sinne macht
     * {@code parents.transform(DBItemAncestor.TO_ANCESTOR_ID)}
     * braucht ihr auch immer {@code Iterables.filter(parents, Predicates.notNull())}, denn
     * durch das API von Guava wird für null values immer noch ein null value in der
     * Rückgabelist geliefert, statt den null Wert zu überspringen!
     */
    public static final Function<DBSubscription, Date> GET_MODIFIED_AT =
        new NullPermeableFunction<DBSubscription, Date>()
        {
            @Override
            protected Date applySafe(final DBSubscription input)
            {
                // Goes through the getter, so the value passes through Dates.clone like any other
                // read of the modify date.
                return input.getModifyDate();
            }
        };

    /**
     * ACHTUNG!
     * Wenn ihr hier in diesem Sinne macht
     * {@code parents.transform(DBItemAncestor.TO_ANCESTOR_ID)}
     * braucht ihr auch immer {@code Iterables.filter(parents, Predicates.notNull())}, denn
     * durch das API von Guava wird für null values immer noch ein null value in der
     * Rückgabelist geliefert, statt den null Wert zu überspringen!
     */
    public static final Function<DBSubscription, SubscriptionState> GET_STATE =
        new NullPermeableFunction<DBSubscription, SubscriptionState>()
        {
            @Override
            protected SubscriptionState applySafe(final DBSubscription input)
            {
                return input.getState();
            }
        };

    /**
     * ACHTUNG!
     * Wenn ihr hier in diesem Sinne macht
     * {@code parents.transform(DBItemAncestor.TO_ANCESTOR_ID)}
     * braucht ihr auch immer {@code Iterables.filter(parents, Predicates.notNull())}, denn
     * durch das API von Guava wird für null values immer noch ein null value in der
     * Rückgabelist geliefert, statt den null Wert zu überspringen!
     */
    public static final Function<DBSubscription, ItemId> GET_ITEM_ID =
        new NullPermeableFunction<DBSubscription, ItemId>()
        {
            @Override
            protected ItemId applySafe(final DBSubscription input)
            {
                return input.getItemId();
            }
        };

    /**
     * ACHTUNG!
     * Wenn ihr hier in diesem Sinne macht
     * {@code parents.transform(DBItemAncestor.TO_ANCESTOR_ID)}
     * braucht ihr auch immer {@code Iterables.filter(parents, Predicates.notNull())}, denn
     * durch das API von Guava wird für null values immer noch ein null value in der
     * Rückgabelist geliefert, statt den null Wert zu überspringen!
     */
    public static final Function<DBSubscription, PersonId> TO_SUBSCRIBER_ID =
        new NullPermeableFunction<DBSubscription, PersonId>()
        {
            @Override
            protected PersonId applySafe(final DBSubscription input)
            {
                // The subscriber is the person, not the subscription; a list mapped with this can
                // repeat a person who subscribed to several items.
                return input.getSubscriber();
            }
        };

    private ItemId _itemId;

    private PersonId _subscriber;

    private SubscriptionState _state;

    private SubscriptionType _type;

    private Date _createDate;

    private Date _modifyDate;

    @Deprecated
    public DBSubscription()
    {
    }

    @Nonnull
    public ItemId getItemId()
    {
        return _itemId;
    }

    public void setItemId(final ItemId itemId)
    {
        _itemId = itemId;
    }

    @Nonnull
    public PersonId getSubscriber()
    {
        return _subscriber;
    }

    public void setSubscriber(final PersonId subscriber)
    {
        _subscriber = subscriber;
    }

    /**
     * Both this getter and its setter pass the value through Dates.clone, so callers do not get or
     * hand over the field reference itself; the other fields are stored and returned as given.
     */
    @Nonnull
    public Date getModifyDate()
    {
        return Dates.clone(_modifyDate);
    }

    public void setModifyDate(final Date modifyDate)
    {
        _modifyDate = Dates.clone(modifyDate);
    }

    @Nonnull
    public SubscriptionState getState()
    {
        return _state;
    }

    public void setState(final SubscriptionState state)
    {
        _state = state;
    }

    @Nonnull
    public SubscriptionType getType()
    {
        return _type;
    }

    public void setType(final SubscriptionType type)
    {
        _type = type;
    }

    /**
     * Handled like the modify date: Dates.clone on the way in and on the way out.
     */
    @Nonnull
    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(final Date createDate)
    {
        _createDate = Dates.clone(createDate);
    }

    @Override
    public String toString()
    {
        // Reads the fields directly, so printing skips Dates.clone and works on a half-filled
        // instance.
        return MoreObjects.toStringHelper(this)
            .add("itemId", _itemId)
            .add("subscriber", _subscriber)
            .add("state", _state)
            .add("type", _type)
            .add("createDate", _createDate)
            .add("modifyDate", _modifyDate)
            .toString();
    }
}
