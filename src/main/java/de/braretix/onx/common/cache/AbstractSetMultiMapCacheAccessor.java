/*
 * Specialises the multimap cache accessor for values that are the database rows themselves. They
 * are grouped per key in an ImmutableSetMultimap, so equal rows for one key collapse into one
 * entry.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.io.Serializable;

import javax.annotation.Nonnull;

public abstract class AbstractSetMultiMapCacheAccessor<C extends CacheName, I extends Serializable, O>
        extends
        AbstractMultiMapCacheAccessor<C, I, O, O, ImmutableSetMultimap<I, O>, ImmutableSetMultimap.Builder<I, O>, ImmutableSet<O>> {

    protected AbstractSetMultiMapCacheAccessor(
            @Nonnull final CacheClient<? super C> cache, @Nonnull C name) {
        super(cache, name);
    }

    /**
     * Guava returns an empty set, never null, for a key without entries, so inputs without rows
     * are cached with an empty set.
     */
    @Override
    protected final ImmutableSet<O> get(ImmutableSetMultimap<I, O> map,
            I input) {
        return map.get(input);
    }

    @Override
    protected final ImmutableSetMultimap<I, O> build(
            ImmutableSetMultimap.Builder<I, O> builder) {
        return builder.build();
    }

    @Override
    protected final ImmutableSetMultimap.Builder<I, O> createBuilder() {
        return ImmutableSetMultimap.<I, O> builder();
    }

    @Override
    protected final O objectToValue(O dbResult) {
        return dbResult;
    }

}
