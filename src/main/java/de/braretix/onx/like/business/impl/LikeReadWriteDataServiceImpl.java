/*
 * Serves both the read and the write side of likes and subscriptions over one LikeDAO, putting
 * Ehcache-backed accessors, one per name in the nested enum, in front of most reads. Each accessor
 * subclass or configuration supplies the DAO call that loads its entries. The subscriber list and
 * subscriptions by entity type skip the cache and go straight to the DAO. Writes change the DAO
 * and then invalidate the keys they touched: item keys for like counts, recent likers and all
 * likers, person keys for liked items, and item/person pairs plus item keys for subscriptions.
 * Subscription upserts run inside one TransactionHelper call, and item deletion defers its
 * invalidation to an after-commit callback.
 */
package de.braretix.onx.like.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Streams;
import com.google.common.collect.Table;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractRelationalCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.cache.UniDirectionalCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("likeReadWriteDataService")
@ParametersAreNonnullByDefault
public class LikeReadWriteDataServiceImpl implements LikeReadDataService,
                                                     LikeWriteDataService {

  /**
   * Names of the caches, one per accessor; getCacheName returns the string given at construction,
   * which each accessor passes to the cache client.
   */
  @ParametersAreNonnullByDefault
  public enum LikeServiceEhCacheName implements EhCacheName {
    LIKES_BY_PERSON("LikeService.likesByPerson"),
    LIKES_COUNT("LikeService.likesCount"),
    RECENT_LIKERS("LikeService.recentLikes"),
    ALL_LIKERS("LikeService.allLikes"),
    DIRECT_SUBSCRIPTION("LikeService.directSubscription"),
    SUBSCRIPTION_COUNT("LikeService.subscriptionCount");

    private final String _prefix;

    LikeServiceEhCacheName(final String prefix) {
      _prefix = prefix;
    }

    @Override
    public String getCacheName() {
      return _prefix;
    }
  }

  /**
   * Caches the set of items each person has liked, keyed by the person id's toString form and
   * loaded one person at a time.
   */
  @ParametersAreNonnullByDefault
  private final static class LikesByPersonCacheAccessor extends
                                                        AbstractSingleLoadingCacheAccessor<LikeServiceEhCacheName, PersonId, ImmutableSet<ItemId>> {

    private final LikeDAO _dao;

    private LikesByPersonCacheAccessor(final EhcacheClient cache,
                                       final LikeDAO dao) {
      super(cache, LikeServiceEhCacheName.LIKES_BY_PERSON);
      this._dao = dao;
    }

    @Override
    protected ImmutableSet<ItemId> getFromDatabaseSingle(final PersonId id) {
      return _dao.getLikesByPersonId(id);
    }

    @Override
    protected String keyToString(final PersonId id) {
      return id.toString();
    }

  }

  /**
   * Caches the like count per item; its loader takes a whole set of ids, so the DAO can be asked
   * for several missing items in one call.
   */
  @ParametersAreNonnullByDefault
  private final static class LikesCountCacheAccessor extends
                                                     AbstractMapLoadingCacheAccessor<LikeServiceEhCacheName, ItemId, Integer> {

    private final LikeDAO _dao;

    private LikesCountCacheAccessor(final EhcacheClient cache,
                                    final LikeDAO dao) {
      super(cache, LikeServiceEhCacheName.LIKES_COUNT);
      this._dao = dao;
    }

    @Override
    protected Map<? extends ItemId, ? extends Integer> getFromDatabaseMulti(final Set<? extends ItemId> ids) {
      return _dao.getLikesCount(ids);
    }

    @Override
    protected String keyToString(final ItemId key) {
      return key.asString();
    }
  }

  /**
   * One accessor per cache name; all share the same EhcacheClient and DAO and are built once in
   * the constructor.
   */
  private final LikesByPersonCacheAccessor  _likesByPersonCacheAccessor;
  private final LikesCountCacheAccessor     _likesCountCacheAccessor;
  private final UniDirectionalCacheAccessor<LikeServiceEhCacheName, ItemId, PersonId> _recentLikersCacheAccessor;
  private final AllLikesCacheAccessor       _allLikesCacheAccessor;
  private final DirectSubscriptionsCacheAccessor _directSubscriptionsCacheAccessor;
  private final SubscriptionCountCacheAccessor _subscriptionCountCacheAccessor;


  private final LikeDAO _likeDAO;
  private final TransactionHelper _transactionHelper;

  /**
   * Builds every accessor eagerly from the injected client and DAO, so the accessors and their
   * cache names stay fixed for the service's lifetime.
   */
  @Autowired
  public LikeReadWriteDataServiceImpl(final LikeDAO likeDAO,
                                      final TransactionHelper transactionHelper,
                                      final EhcacheClient ehCacheClient) {
    _likeDAO = likeDAO;
    _transactionHelper = transactionHelper;
    _likesByPersonCacheAccessor = new LikesByPersonCacheAccessor(ehCacheClient, likeDAO);
    _likesCountCacheAccessor = new LikesCountCacheAccessor(ehCacheClient, likeDAO);
    _recentLikersCacheAccessor = createRecentLikersCacheAccessor(ehCacheClient, likeDAO);
    _allLikesCacheAccessor = new AllLikesCacheAccessor(ehCacheClient, likeDAO);
    _directSubscriptionsCacheAccessor = new DirectSubscriptionsCacheAccessor(ehCacheClient, likeDAO);
    _subscriptionCountCacheAccessor = new SubscriptionCountCacheAccessor(ehCacheClient, likeDAO);
  }

  /**
   * Unlike the other accessors, this one is configured rather than subclassed: a DAO method
   * reference is the loader and ItemId::asString formats keys. It maps each item to several
   * persons.
   */
  @Nonnull
  private UniDirectionalCacheAccessor<LikeServiceEhCacheName, ItemId, PersonId> createRecentLikersCacheAccessor(EhcacheClient ehCacheClient, LikeDAO likeDAO) {
    return new UniDirectionalCacheAccessor<LikeServiceEhCacheName, ItemId, PersonId>(ehCacheClient,
                                             LikeServiceEhCacheName.RECENT_LIKERS,
                                             likeDAO::getRecentLikers,
                                             ItemId::asString);
  }

  /**
   * Caches the full set of likers per item, loaded one item at a time.
   */
  @ParametersAreNonnullByDefault
  private final static class AllLikesCacheAccessor extends
                                                            AbstractSingleLoadingCacheAccessor<LikeServiceEhCacheName, ItemId, ImmutableSet<PersonId>> {

    private final LikeDAO _dao;

    private AllLikesCacheAccessor(final EhcacheClient cache,
                                  final LikeDAO dao) {
      super(cache, LikeServiceEhCacheName.ALL_LIKERS);
      this._dao = dao;
    }

    @Override
    protected ImmutableSet<PersonId> getFromDatabaseSingle(final ItemId id) {
      return _dao.getAllLikerIds(id);
    }

    @Override
    protected String keyToString(final ItemId id) {
      return id.asString();
    }

  }

  /**
   * Caches explicit subscriptions per item/person pair. Missing pairs are loaded in bulk as a
   * multimap of item to persons, and the DAO answers with a table keyed by item and person.
   */
  @ParametersAreNonnullByDefault
  private final static class DirectSubscriptionsCacheAccessor extends
                                          AbstractRelationalCacheAccessor<LikeServiceEhCacheName, ItemId, PersonId, SubscriptionModel> {


    private final LikeDAO _dao;

    private DirectSubscriptionsCacheAccessor(final EhcacheClient cache,
                                             final LikeDAO dao) {
      super(cache, LikeServiceEhCacheName.DIRECT_SUBSCRIPTION);
      this._dao = dao;
    }

    @Override
    protected String keyToString(final ItemId left,
                                 final PersonId right) {
      return left + "#" + right;
    }

    @Override
    protected Table<? extends ItemId, ? extends PersonId, ? extends SubscriptionModel> getFromDatabase(final ImmutableSetMultimap<ItemId, PersonId> param) {
      return _dao.getExplicitSubscriptions(param);
    }
  }

  /**
   * Caches the subscriber count per item, loaded one item at a time.
   */
  @ParametersAreNonnullByDefault
  private final static class SubscriptionCountCacheAccessor extends
                                                     AbstractSingleLoadingCacheAccessor<LikeServiceEhCacheName, ItemId, Integer> {

    private final LikeDAO _dao;

    private SubscriptionCountCacheAccessor(final EhcacheClient cache,
                                           final LikeDAO dao) {
      super(cache, LikeServiceEhCacheName.SUBSCRIPTION_COUNT);
      this._dao = dao;
    }

    @Override
    protected Integer getFromDatabaseSingle(final ItemId id) {
      return _dao.getSubscribersCount(id);
    }

    @Override
    protected String keyToString(final ItemId key) {
      return key.asString();
    }
  }

  private void deleteCachesForLiker(PersonId key) {
    // The liked-items set is the only cache keyed by person, so it is the only entry dropped.
    _likesByPersonCacheAccessor.invalidateKey(key);
  }

  private void deleteCachesForItem(ItemId key) {
    // Drops every item-keyed like cache (count, recent likers, all likers); subscription caches
    // are not touched here.
    _likesCountCacheAccessor.invalidateKey(key);
    _recentLikersCacheAccessor.invalidateKey(key);
    _allLikesCacheAccessor.invalidateKey(key);
  }

  private void deleteCachesForSubscriptions(SetMultimap<? extends ItemId, PersonId> subscriptions) {
    // Drops each item/person pair from the explicit subscription cache and each distinct item from
    // the count cache. E.g. {A→[p1,p2]} drops pairs (A,p1) and (A,p2) and count A.
    _directSubscriptionsCacheAccessor.invalidateKeys(subscriptions.entries());
    _subscriptionCountCacheAccessor.invalidateKeys(subscriptions.keySet());
  }

  @Override
  public void like(final ItemId id,
                   final PersonId liker) {
    // DAO write first, then invalidation, so a read after return reloads from the database. Both
    // groups are cleared because the count, the liker sets and the person's liked set all change.
    _likeDAO.like(id, liker);

    deleteCachesForItem(id);
    deleteCachesForLiker(liker);
  }

  @Override
  public void unlike(final ItemId id,
                     final PersonId liker) {
    // Mirrors like: the same two cache groups are invalidated after the DAO change.
    _likeDAO.unlike(id, liker);

    deleteCachesForItem(id);
    deleteCachesForLiker(liker);
  }

  @Override
  public void setSubscriptionStateAndType(SetMultimap<? extends ItemId, PersonId> subscriptions, SubscriptionState state, SubscriptionType type, boolean forceTypeUpdate) {
    // Update and insert run inside one transactional callback through the helper, so they are
    // committed or rolled back together.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        // update existing subscriptions, then insert the ones that did not exist yet
        ImmutableSetMultimap<ItemId, PersonId> missingSubscriptions = forceTypeUpdate
                ? _likeDAO.updateSubscriptions(subscriptions, state, type)
                : _likeDAO.updateSubscriptions(subscriptions, state);

        // The update returns the pairs it found no row for, and only those are inserted; an empty
        // result skips the insert. The type reaches the update only when forceTypeUpdate is set,
        // while the insert always gets it.
        if (!missingSubscriptions.isEmpty()) {
          _likeDAO.insertSubscriptions(missingSubscriptions, state, type);
        }
      }
    });

    // Invalidation runs only after the transactional call returns; if the callback throws, it is
    // never reached and the caches stay as they were.
    deleteCachesForSubscriptions(subscriptions);
  }

  @Override
  public void setSubscriptionWhenTypeDiffers(SetMultimap<? extends ItemId, PersonId> subscriptions, SubscriptionState state, SubscriptionType type) {
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        // Same upsert pattern as setSubscriptionStateAndType, but the update goes through
        // updateSubscriptionWhenTypeDiffers; any pairs it returns are inserted with the given
        // state and type.
        ImmutableSetMultimap<ItemId, PersonId> missingSubscriptions = _likeDAO.updateSubscriptionWhenTypeDiffers(subscriptions, state, type);

        if (!missingSubscriptions.isEmpty()) {
          _likeDAO.insertSubscriptions(missingSubscriptions, state, type);
        }
      }
    });

    deleteCachesForSubscriptions(subscriptions);
  }

  @Override
  public ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(Set<EntityType> entityTypesForSubscriptions, Set<PersonId> personIds, SubscriptionType type) {
    // Not cached; each call reads straight from the DAO.
    return _likeDAO.getSubscriptionsByEntityTypesAndPersonIds(entityTypesForSubscriptions, personIds, type);
  }

  @Override
  public DeleteTransactionCallback deleteAllForItem(final ItemId id) {
    // The rows are deleted right away, but item caches are cleared only in afterCommit of the
    // returned callback, which the caller has to attach. Clearing earlier could let a read
    // re-cache rows before the delete commits. Person-keyed and subscription caches are not
    // cleared here.
    _likeDAO.deleteAllForItem(id);

    return new DeleteTransactionCallback() {
      @Override
      public void afterCommit() {
        deleteCachesForItem(id);
      }
    };
  }

  @Override
  public ImmutableMap<ItemId, Integer> getLikesCount(final Set<? extends ItemId> ids) {
    // Served through the batch-loading count cache.
    return _likesCountCacheAccessor.getMap(ids);
  }

  @Override
  public ImmutableSet<ItemId> getLikesByPersonId(final PersonId forPerson) {
    // A null person short-circuits to an empty set without touching the cache, and a null cache
    // result also becomes empty, so callers never get null.
    final ImmutableSet<ItemId> result = forPerson != null ? _likesByPersonCacheAccessor.getSingle(forPerson) : null;

    return result != null ? result : ImmutableSet.of();
  }

  @Override
  public ImmutableList<SubscriptionModel> getSubscribers(Set<? extends ItemId> items) {
    // Not cached; each call reads straight from the DAO.
    return _likeDAO.getSubscribers(items);
  }

  @Override
  public int getSubscribersCount(ItemId id) {
    // A missing count becomes 0 rather than null.
    Integer result = _subscriptionCountCacheAccessor.getSingle(id);

    return result != null ? result : 0;
  }

  @Override
  public ImmutableSetMultimap<ItemId, PersonId> getRecentLikers(final Set<? extends ItemId> items) {
    // Each requested item maps to its recent likers, loaded through the method-reference loader
    // when not cached.
    return _recentLikersCacheAccessor.getMultiMap(items);
  }

  @Override
  public ImmutableSet<PersonId> getAllLikerIds(final ItemId id) {
    // A null cache result becomes an empty set, so callers never get null.
    final ImmutableSet<PersonId> result = _allLikesCacheAccessor.getSingle(id);
    return result != null ? result : ImmutableSet.of();
  }

  @Override
  public ImmutableSetMultimap<ItemId, PersonId> hasPassiveSubscriptions(SetMultimap<ItemId, PersonId> subscriptions) {
    // Keeps only the requested pairs whose stored explicit subscription is PASSIVE and SUBSCRIBED.
    // Pairs with no row, another type or another state are dropped; e.g. (A,p1) passive and
    // subscribed is kept, while (A,p2) with no row is dropped.
    ImmutableSetMultimap.Builder<ItemId, PersonId> result = ImmutableSetMultimap.builder();

    // One bulk table lookup through the cache rather than a lookup per pair.
    ImmutableTable<ItemId, PersonId, SubscriptionModel> dbSubscriptions = getExplicitSubscriptions(subscriptions);

    for (Map.Entry<ItemId, PersonId> s: subscriptions.entries()) {
      SubscriptionModel db = dbSubscriptions.get(s.getKey(), s.getValue());
      if (db != null && db.getType() == SubscriptionType.PASSIVE && db.getState() == SubscriptionState.SUBSCRIBED) {
        result.put(s);
      }
    }

    return result.build();
  }

  @Override
  public SubscriptionModel getExplicitSubscription(ItemId id, PersonId subscriber) {
    // Unlike the other single getters, the result is returned without a default, so it can be null
    // when the pair has no entry.
    return _directSubscriptionsCacheAccessor.getSingle(id, subscriber);
  }

  @Override
  public ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(SetMultimap<? extends ItemId, PersonId> subscriptions) {
    return _directSubscriptionsCacheAccessor.getTable(subscriptions);
  }

  @Override
  public void refreshSubscriptionsCount() {
    // Clears every subscriber count entry, so each item's count is reloaded on its next read.
    _subscriptionCountCacheAccessor.invalidateAll();
  }

  @Override
  public void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions) {
    // After the DAO write, the input is regrouped as item→subscriber pairs so the same
    // invalidation as the other subscription writes applies. Duplicate pairs collapse in the set
    // multimap, and the iterable is walked twice, so it has to be re-iterable.
    _likeDAO.subscribeAndOverwriteOldSubscriptions(subscriptions);

    ImmutableSetMultimap<ItemId, PersonId> personsPerItem
            = Streams.stream(subscriptions)
            .collect(ImmutableSetMultimap.toImmutableSetMultimap(SubscriptionWithDate::getItemId, SubscriptionWithDate::getSubscriberId));

    deleteCachesForSubscriptions(personsPerItem);
  }


}
