/*
 * Caches each row of a table as one entry, mapping the row key to its column-value map, and
 * assembles tables for a set of row keys. Cached rows are read in one bulk call, all misses are
 * loaded together in one database call and written back, and every row ends up in one
 * ImmutableTable. getSingle and getMap are views of that table.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.Set;

public abstract class AbstractTableCacheAccessor<CN extends CacheName, R, C, V>
        extends AbstractSingleValueCacheAccessor<CN, R, Map<C, V>> {

    protected AbstractTableCacheAccessor(final CacheClient<? super CN> cache,
                                         final CN name) {
        super(cache, name);
    }

    protected abstract Table<R, C, V> getFromDatabase(
            Set<? extends R> inputs);

    public ImmutableTable<R, C, V> getTable(final Set<? extends R> inputs) {
        // Pass-through inputs skip the cache entirely: it is neither read nor written.
        if (isPassThrough(inputs)) {
            return ImmutableTable
                    .copyOf(getFromDatabase(inputs));
        }
        final Map<String, Object> cacheResults =
                _cache.getBulk(_name, createKeys(inputs));
        final ImmutableTable.Builder<R, C, V> result =
                ImmutableTable.builder();

        final ImmutableSet.Builder<R> missingKeysBuilder =
                ImmutableSet.builder();
        for (final R input : inputs) {
            final String key = keyToString(input);
            final Object cachedResult = cacheResults.get(key);
            // No entry means a miss that still has to be loaded. The null sentinel marks a
            // known-absent row, which adds nothing.
            if (cachedResult == null) {
                missingKeysBuilder.add(input);
            } else if (!CacheClient.NULL.equals(cachedResult)) {
                for (final Map.Entry<C, V> entry : castAndCopy(cachedResult)
                        .entrySet()) {
                    result.put(input, entry.getKey(), entry.getValue());
                }
            }
        }
        final ImmutableSet<R> missingKeys = missingKeysBuilder.build();
        if (!missingKeys.isEmpty()) {
            final Table<R, C, V> dbResults =
                    getFromDatabase(missingKeys);
            for (final R input : missingKeys) {
                // row() gives an empty map for rows the database lacked, so such rows are cached
                // as empty maps, not as the sentinel.
                final ImmutableMap<C, V> dbResult =
                        ImmutableMap.copyOf(dbResults.row(input));
                putIntoCache(input, dbResult);
                for (final Map.Entry<C, V> entry : dbResult.entrySet()) {
                    result.put(input, entry.getKey(), entry.getValue());
                }
            }
        }
        return result.build();
    }

    /**
     * Never null: an absent row yields an empty map.
     */
    @Override
    public ImmutableMap<C, V> getSingle(final R input) {
        return getTable(ImmutableSet.of(input)).row(input);
    }

    /**
     * Rows without cells are left out: with r1 cached as {c=v} and r2 empty, the result is
     * {r1={c=v}}.
     */
    @Override
    public final ImmutableMap<R, Map<C, V>> getMap(
            final Set<? extends R> inputs) {
        return getTable(inputs).rowMap();
    }

}
