/*
 * Caches a symmetric relation between items of one type. Each item's cache entry holds the set of
 * items related to it, built in an ImmutableSetMultimap from database rows that map a key item to
 * a value item. isInRelation reads up to two cache entries in one bulk request, and falls back to
 * one database query for both items when neither entry is cached. Each side stores its own view of
 * the relation, so the code checks that both views agree. It logs through error when they differ,
 * and caches database results only when they agree.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBiDirectionalCacheAccessor<C extends CacheName, I extends Serializable, T>
        extends
        AbstractMultiMapCacheAccessor<C, I, I, T, ImmutableSetMultimap<I, I>, ImmutableSetMultimap.Builder<I, I>, ImmutableSet<I>>
        implements BiDirectionalCacheAccessor<I> {

    private static final Logger LOG = LoggerFactory
            .getLogger(AbstractBiDirectionalCacheAccessor.class);

    protected AbstractBiDirectionalCacheAccessor(
            @Nonnull final CacheClient<? super C> cache, @Nonnull C name) {
        super(cache, name);
    }

    @Override
    protected final ImmutableSet<I> get(final ImmutableSetMultimap<I, I> map,
            final I input) {
        return map.get(input);
    }

    @Override
    protected final ImmutableSetMultimap<I, I> build(
            final ImmutableSetMultimap.Builder<I, I> builder) {
        return builder.build();
    }

    @Override
    protected final ImmutableSetMultimap.Builder<I, I> createBuilder() {
        return ImmutableSetMultimap.<I, I> builder();
    }

    /**
     * When both inputs are equal only one entry is needed, so the single-key lookup, with its own
     * loading and caching, is used. If both entries are cached but disagree, the view from
     * input1's entry wins. Example: A's entry {B} and B's entry {} log an error and return true.
     */
    @Override
    public final boolean isInRelation(final I input1, final I input2) {
        if (input1.equals(input2)) {
            // ez case: check own connections
            return this.getSingle(input1).contains(input2);
        }
        final String key1 = keyToString(input1);
        final String key2 = keyToString(input2);
        Map<String, Object> cacheResults = _cache.getBulk(_name, ImmutableSet.of(key1,
                key2));
        ImmutableSet<I> cached1 = (ImmutableSet<I>) cacheResults.get(key1);
        ImmutableSet<I> cached2 = (ImmutableSet<I>) cacheResults.get(key2);
        if ((cached1 != null) && (cached2 != null)) {
            // two views on the data, get one consistent result
            boolean result1 = cached1.contains(input2);
            boolean result2 = cached2.contains(input1);
            if (result1 != result2) {
                error("Cache \"{}\" will not work properly because cache request returned unexpected results:\n"
                                + "{}: {}\n{}: {}",
                        new Object[] { _name, input1, cached1, input2,
                                cached2 });
            }
            return result1;
        } else if (cached1 != null) {
            // first entry was cached, return search result
            return cached1.contains(input2);
        } else if (cached2 != null) {
            // second entry was cached, return search result
            return cached2.contains(input1);

        } else {
            return loadFromDatabaseAndPutIntoCache(input1, input2);
        }
    }
    
    /**
     * Logging hook for inconsistent relation views. Overriding it lets subclasses or tests observe
     * the message and its parameters instead of the logger.
     */
    @VisibleForTesting
    protected void error(@Nonnull String message, @Nonnull Object[] parameter) {
        LOG.error(message, parameter);
    }

    /**
     * Loads the relations of both inputs with one database query. It keeps only rows whose key
     * equals one of the inputs, and skips null rows and rows giving a null key or value. Example:
     * rows A→B, B→A and A→C give A {B, C} and B {A}; both directions agree, so both sets are
     * cached. With only A→B, B's set is empty and the views disagree, so an error is logged,
     * nothing is cached and true is returned.
     */
    private boolean loadFromDatabaseAndPutIntoCache(@Nonnull final I input1,
            @Nonnull final I input2) {
        // both single results have not been cached
        // do a real db search to hopefully cache both
        ImmutableSet.Builder<I> loaded1Builder = ImmutableSet.builder();
        ImmutableSet.Builder<I> loaded2Builder = ImmutableSet.builder();

        Iterable<? extends T> dbResults = getListFromDatabase(ImmutableSet.of(input1, input2));
        for (T dbResult : dbResults) {
            if (dbResult == null) {
                continue;
            }
            I key = objectToKey(dbResult);
            if (key == null) {
                continue;
            }
            I value = objectToValue(dbResult);
            if (value == null) {
                continue;
            }
            // forward relation
            if (input1.equals(key)) {
                loaded1Builder.add(value);
            }
            // backward relation
            if (input2.equals(key)) {
                loaded2Builder.add(value);
            }
        }

        ImmutableSet<I> loaded1 = loaded1Builder.build();
        ImmutableSet<I> loaded2 = loaded2Builder.build();
        boolean result1 = loaded1.contains(input2);
        boolean result2 = loaded2.contains(input1);

        if (result1 != result2) {
            error("Cache \"{}\" will not work properly because database request returned unexpected results:\n"
                            + "{}: {}\n{}: {}",
                    new Object[] { _name, input1, loaded1, input2, loaded2 });
        } else {
            // we can only cache the result w/o inconsistent cache results
            putIntoCache(input1, loaded1);
            putIntoCache(input2, loaded2);
        }

        return result1;
    }

}
