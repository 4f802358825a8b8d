/*
 * Multimap accessor wired to two functions: one loads the values for a set of keys from the
 * database as a Multimap, and the other turns a key into its cache key string. Its hooks flatten
 * database results into entries, split each entry into key and value, build an
 * ImmutableSetMultimap, and read a key's values back as an ImmutableSet. A null return from either
 * function is rejected with a NullPointerException.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.Set;

public final class UniDirectionalCacheAccessor<C extends CacheName, I, O> extends
        AbstractMultiMapCacheAccessor<C, I, O, Map.Entry<? extends I, ? extends O>, ImmutableSetMultimap<I, O>, ImmutableSetMultimap.Builder<I, O>, ImmutableSet<O>> {

    private final Function<? super I, String> _keyFunction;

    private final Function<? super Set<? extends I>, ? extends Multimap<? extends I, ? extends O>> _databaseOperation;

    public UniDirectionalCacheAccessor(
            final CacheClient<? super C> cache,
            final C name,
            final Function<? super Set<? extends I>, ? extends Multimap<? extends I, ? extends O>> databaseOperation,
            final Function<? super I, String> keyFunction) {
        super(cache, name);
        _databaseOperation = databaseOperation;
        _keyFunction = keyFunction;
    }

    /**
     * Returns an empty set, never null, for a key with no values.
     */
    @Override
    protected final ImmutableSet<O> get(final ImmutableSetMultimap<I, O> map,
            final I input) {
        return map.get(input);
    }

    /**
     * A set multimap keeps only one copy of a repeated key-value pair.
     */
    @Override
    protected final ImmutableSetMultimap<I, O> build(
            final ImmutableSetMultimap.Builder<I, O> builder) {
        return builder.build();
    }

    @Override
    protected final ImmutableSetMultimap.Builder<I, O> createBuilder() {
        return ImmutableSetMultimap.builder();
    }

    @Override
    protected final I objectToKey(
            final Map.Entry<? extends I, ? extends O> dbResult) {
        return dbResult.getKey();
    }

    @Override
    protected final O objectToValue(
            final Map.Entry<? extends I, ? extends O> dbResult) {
        return dbResult.getValue();
    }

    /**
     * Flattens the result: a→[x, y] yields the entries (a, x) and (a, y).
     */
    @Override
    protected final Iterable<? extends Map.Entry<? extends I, ? extends O>>
            getListFromDatabase(final Set<? extends I> inputs) {
        return getMultimapFromDatabase(inputs).entries();
    }

    /**
     * Not final, so subclasses can replace how the batch is loaded.
     */
    protected Multimap<? extends I, ? extends O> getMultimapFromDatabase(
            final Set<? extends I> inputs) {
        return Preconditions.checkNotNull(_databaseOperation.apply(inputs));
    }

    @Override
    protected String keyToString(final I key) {
        return Preconditions.checkNotNull(_keyFunction.apply(key));
    }

}
