/*
 * Implements LikeDAO with a single iBATIS statement builder created for the "Like" statement
 * group. Reads return immutable collections, and multi-id reads go through partition. like and
 * unlike run their change and the recent-likers refresh together inside a transaction taken from
 * TransactionHelper. Each subscription update method issues its update, then calls filterInDb,
 * which re-reads the same pairs through getExplicitSubscriptions and returns those still missing.
 * Inserts and updates stamp the current time per call.
 */
package de.braretix.onx.like.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.integration.persistence.model.DBSubscription;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@ParametersAreNonnullByDefault
@Service("ibatisLikeDAO")
public class IbatisLikeDAO implements LikeDAO
{
    /**
     * Copies the four fields of a database row into a SubscriptionModel. Shared by getSubscribers
     * and getExplicitSubscriptions, so both produce identical models.
     */
    private static final NullPermeableFunction<DBSubscription, SubscriptionModel> SUBSCRIPTION_MODEL_FUNCTION = new NullPermeableFunction<DBSubscription, SubscriptionModel>()
    {

        @Override
        protected SubscriptionModel applySafe(final DBSubscription input)
        {
            return new SubscriptionModel(input.getItemId(), input.getSubscriber(), input.getState(), input.getType());
        }
    };
    /**
     * Only like and unlike open a transaction through this helper; every other method issues its
     * statements directly.
     */
    private final TransactionHelper _transactionHelper;

    private final IbatisStatementBuilder _ibatisStatementBuilder;

    @Autowired
    public IbatisLikeDAO(final TransactionHelper transactionHelper, final StatementBuilderFactory statementBuilderFactory)
    {
        super();
        _transactionHelper = transactionHelper;
        // Every statement name used in this class goes through this one builder, created for
        // "Like".
        _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("Like");
    }

    @Override
    public ImmutableMap<ItemId, Integer> getLikesCount(final Set<? extends ItemId> ids)
    {
        // The query result holds only items that have at least one like row.
        final ImmutableMap<ItemId, Integer> result = _ibatisStatementBuilder.select(
                "getLikeCountByItemIds").partition(ids).asMap("itemId", "count");
        // Maps.asMap is a lazy view over the requested ids, and forMap supplies 0 for missing
        // keys. For example, ids {A, B} with query result {A=3} give {A=3, B=0}. copyOf turns the
        // view into a fixed map; empty ids give an empty map.
        return ImmutableMap.copyOf(Maps.asMap(ids, Functions.forMap(result, Integer.valueOf(0))));
    }

    @Override
    public ImmutableSet<ItemId> getLikesByPersonId(final PersonId personId)
    {
        // Reuses the multi-person query with a one-element set.
        final ImmutableSetMultimap<PersonId, ItemId> result = _ibatisStatementBuilder.select(
                "getLikesByPersonIds").partition(ImmutableSet.of(personId)).asSetMultimap("personId", "itemId");
        // get on an ImmutableSetMultimap returns an empty set for an absent key, so a person with
        // no likes yields an empty set, not null.
        return result.get(personId);
    }

    @Override
    public void like(final ItemId id, final PersonId liker)
    {
        // Running the insert and the recent refresh in one transaction means both are committed or
        // both are rolled back.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
        {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status)
            {
                _ibatisStatementBuilder.insertDbSpecific("like").param("liker", liker, "item", id);
                // Runs after the insert so the refresh already sees the new like.
                updateRecent(id);
            }
        });
    }

    @Override
    public void unlike(final ItemId id, final PersonId liker)
    {
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
        {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status)
            {
                _ibatisStatementBuilder.delete("unlike").param("liker", liker, "item", id);
                // Runs after the delete so the removed liker is no longer counted in the refresh.
                updateRecent(id);
            }
        });
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
            final Set<EntityType> entityTypesForSubscriptions, final Set<PersonId> personIds,
            final SubscriptionType type)
    {
        // An empty person set returns an empty multimap without running any query.
        if (CollectionUtil.isEmpty(personIds))
        {
            return ImmutableSetMultimap.of();
        }
        return _ibatisStatementBuilder
                .select("getSubscriptionsByEntityTypesAndPersonIds")
                .partition("personIds", personIds, "entityTypes",
                        IbatisDAOUtil.toIbatisList(entityTypesForSubscriptions), "type", type)
                .asSetMultimap("itemId", "subscriber");
    }

    @Override
    public void deleteAllForItem(final ItemId id)
    {
        // Two separate deletes with no transaction opened here. If the second fails, the first
        // stays applied unless the caller runs this inside its own transaction.
        _ibatisStatementBuilder.delete("deleteAllSubscriptions").param(id);
        _ibatisStatementBuilder.delete("deleteAllLikes").param(id);
    }

    @Override
    public ImmutableList<SubscriptionModel> getSubscribers(final Set<? extends ItemId> items)
    {
        // Each row goes through SUBSCRIPTION_MODEL_FUNCTION, so the list holds SubscriptionModel
        // values rather than database objects.
        return _ibatisStatementBuilder.select("getSubscribers").partition(items).asList(
                SUBSCRIPTION_MODEL_FUNCTION);
    }

    @Override
    public int getSubscribersCount(final ItemId id)
    {
        // Passes SUBSCRIBED_SET, the same set IS_SUBSCRIBED tests, as the states parameter.
        return _ibatisStatementBuilder
                .select("getSubscribersCount")
                .param("id", id, "states",
                        IbatisDAOUtil.toIbatisList(SubscriptionState.SUBSCRIBED_SET)).asCount();
    }

    @Override
    public ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
            final SetMultimap<? extends ItemId, PersonId> subscriptions)
    {
        // Partitions over the pair entries. Row key is the item, column key is the subscriber and
        // the cell is the model, which lets filterInDb test a pair with contains.
        return _ibatisStatementBuilder.select("getSubscriptionsByIds")
                .partition(subscriptions.entries()).asTable(DBSubscription.GET_ITEM_ID,
                        DBSubscription.TO_SUBSCRIBER_ID, SUBSCRIPTION_MODEL_FUNCTION);
    }

    /**
     * Called only from inside the like and unlike transactions. It runs unsetRecent for the item
     * before setRecent, so the setting step runs against what the unsetting step left.
     */
    private void updateRecent(final ItemId id)
    {
        _ibatisStatementBuilder.update("unsetRecent").param(id);
        _ibatisStatementBuilder.updateDbSpecific("setRecent").param(id);
    }

    @Override
    public ImmutableSetMultimap<ItemId, PersonId> getRecentLikers(final Set<? extends ItemId> items)
    {
        // Columns itemId and personId become key and value; items with no recent likers are absent
        // from the result.
        return _ibatisStatementBuilder.select("recentLikers").partition(items).asSetMultimap("itemId", "personId");
    }

    @Override
    public ImmutableSet<PersonId> getAllLikerIds(final ItemId id)
    {
        return _ibatisStatementBuilder.select("getAllLikerIds").param(id).asSet();
    }

    @Override
    public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(
            final SetMultimap<? extends ItemId, PersonId> subscriptions, final SubscriptionState state,
            final SubscriptionType type)
    {
        // All pairs go under globalIdPersonId with shared state, type and modified_at values. The
        // timestamp is taken once per call, so every updated row gets the same time.
        _ibatisStatementBuilder
                .update("updateSubscriptionStateType")
                .partition("globalIdPersonId", subscriptions.entries(),
                        ImmutableMap.of("state", state, "type", type, "modified_at", new Date()));
        // The update reports nothing back itself; the missing pairs are found by reading them
        // again.
        return filterInDb(subscriptions);
    }

    /**
     * @param subscriptions given subscriptions
     * @return subscriptions which were not in database
     */
    @Nonnull
    private ImmutableSetMultimap<ItemId, PersonId> filterInDb(
            final SetMultimap<? extends ItemId, PersonId> subscriptions)
    {
        final ImmutableTable<ItemId, PersonId, SubscriptionModel> inDb = getExplicitSubscriptions(subscriptions);
        // filterEntries yields a lazy view over the caller's multimap, so copyOf takes a fixed
        // snapshot before returning.
        return ImmutableSetMultimap.copyOf(Multimaps.filterEntries(subscriptions,
                new NullIsFalsePredicate<Map.Entry<? extends ItemId, PersonId>>()
        {
            @Override
            protected boolean applySafe(final Map.Entry<? extends ItemId, PersonId> input)
            {
                // Keeps an entry only when the table has no cell for its item and person.
                return !inDb.contains(input.getKey(), input.getValue());
            }
        }));
    }

    @Override
    public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptionWhenTypeDiffers(
            final SetMultimap<? extends ItemId, PersonId> subscriptions, final SubscriptionState state,
            final SubscriptionType type)
    {
        _ibatisStatementBuilder
                .update("updateSubscriptionWhenTypeDiffers")
                .partition("globalIdPersonId", subscriptions.entries(),
                        ImmutableMap.of("state", state, "type", type, "modified_at", new Date()));
        return filterInDb(subscriptions);
    }

    @Override
    public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(
            final SetMultimap<? extends ItemId, PersonId> subscriptions, final SubscriptionState state)
    {
        // The parameter map holds only state and modified_at.
        _ibatisStatementBuilder.update("updateSubscriptionState").partition("globalIdPersonId", subscriptions.entries(),
                ImmutableMap.of("state", state, "modified_at", new Date()));
        return filterInDb(subscriptions);
    }

    @Override
    public void insertSubscriptions(final SetMultimap<? extends ItemId, PersonId> subscriptions,
                                    final SubscriptionState state, final SubscriptionType type)
    {
        // A single Date gives created_at and modified_at the same value on every inserted row.
        final Date now = new Date();
        _ibatisStatementBuilder.insertDbSpecific("insertSubscriptions").partition("globalIdPersonId",
                subscriptions.entries(),
                ImmutableMap.of("state", state, "type", type, "created_at", now, "modified_at", now));
    }

    @Override
    public void insertSubscriptionsForPerson(final SetMultimap<? extends ItemId, SubscriptionType> subscriptions,
                                             final SubscriptionState state, final PersonId personId)
    {
        final Date now = new Date();
        // The pair key here is itemIdSubscriptionType: each entry supplies item and type, and the
        // person is shared through subscriber_id.
        _ibatisStatementBuilder
                .insertDbSpecific("insertSubscriptionsForPerson").partition("itemIdSubscriptionType",
                subscriptions.entries(),
                ImmutableMap.of("state", state, "subscriber_id", personId, "created_at", now, "modified_at", now));
    }

    @Override
    public void subscribeAndOverwriteOldSubscriptions(final Iterable<SubscriptionWithDate> subscriptions)
    {
        // The subscriptions are iterated twice, all inserts first and then all updates, so the
        // Iterable must be re-iterable for the updates to run.
        _ibatisStatementBuilder.batch(s -> {
            subscriptions.forEach(subscription -> _ibatisStatementBuilder
                    .insertDbSpecific("insertOneSubscription")
                    .param(subscription));
            subscriptions.forEach(subscription -> _ibatisStatementBuilder
                    .update("updateOldSubscription")
                    .param(subscription));
        });
    }
}
