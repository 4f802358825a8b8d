package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Caches one value per (left, right) pair, using the pair as a Map.Entry key.
 */
public abstract class AbstractRelationalCacheAccessor<C extends CacheName, L, R, O>
        extends AbstractMapLoadingCacheAccessor<C, Entry<? extends L, ? extends R>, O> {

    protected AbstractRelationalCacheAccessor(
            @Nonnull final CacheClient<? super C> cache, @Nonnull C name) {
        super(cache, name);
    }

    /**
     * The pair is split so subclasses build the cache string from both sides.
     */
    @Override
    protected final String keyToString(
            final Entry<? extends L, ? extends R> key) {
        return keyToString(key.getKey(), key.getValue());
    }

    /**
     * Converts the keys of both sides of the relation to a string which can be
     * used as cache key.
     *
     * @param left
     *            left side key to convert
     * @param right
     *            right side key to convert
     * @return the cache representation of the key
     */
    @Nonnull
    protected abstract String keyToString(@Nonnull final L left,
            @Nonnull final R right);

    @Override
    protected final Map<? extends Entry<L, R>, ? extends O> getFromDatabaseMulti(
            final Set<? extends Entry<? extends L, ? extends R>> inputs) {
        // Table cells are turned back into entries. Map.Entry equality compares key and value, so
        // these entries match the pairs getMap looks up.
        final ImmutableMap.Builder<Entry<L, R>, O> resultMap = ImmutableMap
                .<Entry<L, R>, O> builder();
        // The pairs are grouped by left side so getFromDatabase receives them as one matrix.
        for (final Table.Cell<? extends L, ? extends R, ? extends O> cell : getFromDatabase(
                ImmutableSetMultimap.copyOf(inputs)).cellSet()) {

            resultMap.put(Maps
                    .<L, R> immutableEntry(cell.getRowKey(), cell.getColumnKey()),
                    cell.getValue());

        }
        return resultMap.build();
    }

    /**
     * Returns a subset of the objects specified in the given matrix. All
     * objects which are not effectively in the result (null objects) will be
     * left out of the resulting matrix.
     *
     * @param param
     *            specifies a matrix to get objects for
     * @return matrix with effectively existing objects from the given matrix
     */
    @Nonnull
    public final ImmutableTable<L, R, O> getTable(
            @Nonnull final SetMultimap<? extends L, ? extends R> param) {
        // Pairs without a value are absent from the table, because getMap leaves them out.
        final ImmutableTable.Builder<L, R, O> result = ImmutableTable
                .<L, R, O> builder();
        for (final Entry<Entry<? extends L, ? extends R>, O> entry : getMap(param
                .entries()).entrySet()) {
            result.put(entry.getKey().getKey(), entry.getKey().getValue(),
                    entry.getValue());
        }
        return result.build();
    }

    @Nonnull
    protected abstract Table<? extends L, ? extends R, ? extends O> getFromDatabase(
            @Nonnull final ImmutableSetMultimap<L, R> params);

    /**
     * Convenience overload that wraps the pair in an entry to form the cache key.
     */
    @Nonnull
    public final Future<Boolean> invalidateKey(@Nonnull final L left,
            @Nonnull final R right) {
        return invalidateKey(Maps.<L, R> immutableEntry(left, right));
    }

    @CheckForNull
    public final O getSingle(@Nonnull final L left, @Nonnull final R right) {
        return getSingle(Maps.<L, R> immutableEntry(left, right));
    }
}
