// Stand-in for the maker's toolbox library (not served by any registry): runs a MyBatis statement
// once per slice of an id set and merges the results.
package de.braretix.toolbox.mybatis.result;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A pending query over an id set, returned by
 * {@link de.braretix.toolbox.mybatis.DAOSupport#partition(Set)}. The terminal methods run the
 * statement once per slice of at most the partition size.
 *
 * @param <ID> the id type
 */
public final class ResultHandlerBuilder<ID> {

    /** Column alias of the multimap key in rows read by {@link #asSetMultimap(Query)}. */
    public static final String KEY = "key";

    /** Column alias of the multimap value in rows read by {@link #asSetMultimap(Query)}. */
    public static final String VALUE = "value";

    private final Set<? extends ID> _ids;
    private final int _partitionSize;

    public ResultHandlerBuilder(final Set<? extends ID> ids, final int partitionSize) {
        if (partitionSize <= 0) {
            throw new IllegalArgumentException("partition size must be positive: " + partitionSize);
        }
        _ids = ids;
        _partitionSize = partitionSize;
    }

    /**
     * Runs the statement for every slice; it returns nothing.
     */
    public void noResult(final NoResultQuery<ID> query) {
        for (final List<ID> slice : slices()) {
            query.query(slice);
        }
    }

    /**
     * Runs the select for every slice and gathers its rows into one multimap. Each row is a map
     * holding the key under {@value #KEY} and the value under {@value #VALUE}; the caller's
     * target type decides the key and value types.
     */
    @SuppressWarnings("unchecked")
    public <K, V> ImmutableSetMultimap<K, V> asSetMultimap(final Query<ID, Map<String, Object>> query) {
        final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
        for (final List<ID> slice : slices()) {
            query.query(context -> {
                final Map<String, Object> row = context.getResultObject();
                builder.put((K) row.get(KEY), (V) row.get(VALUE));
            }, slice);
        }
        return builder.build();
    }

    private Iterable<List<ID>> slices() {
        return Iterables.transform(Iterables.partition(_ids, _partitionSize), ImmutableList::<ID>copyOf);
    }
}
