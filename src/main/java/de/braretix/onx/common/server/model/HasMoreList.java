package de.braretix.onx.common.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * List of items with the flag {@code hasMore}, which indicates if more items exist than are present in {@code subList}.
 */
@ParametersAreNonnullByDefault
public class HasMoreList<T> {
    private final ImmutableList<T> _subList;
    private final boolean _hasMore;

    @SuppressWarnings("null")
    public HasMoreList(final ImmutableList<T> subList, final boolean hasMore) {
        this._subList = subList;
        this._hasMore = hasMore;
    }

    /**
     * Sublist of the original list of all items. {@code subList} will not contain more than the requested amount of items.
     * 
     * @return Sublist
     */
    @Nonnull
    public ImmutableList<T> getSubList() {
        return _subList;
    }

    /**
     * True if there were more items than originally requested
     * 
     * @return indicator if more items exist
     */
    public boolean isHasMore() {
        return _hasMore;
    }

    /**
     * Convert an {@link ImmutableList} to a sublist limited to
     * {@code intendedLimit} as {@link HasMoreList}
     * 
     * @param items items to convert
     * @param intendedLimit max number of items
     * @return converted list
     */
    @Nonnull
    public static <I> HasMoreList<I> fromList(final ImmutableList<I> items, final int intendedLimit) {
        final int size = items.size();
        // Example: 5 items with limit 3 gives the first 3 and hasMore true. 3 items with limit 3
        // gives all 3 and false. Limit 0 on a non-empty list gives an empty list and true. A
        // negative limit makes subList throw.
        return new HasMoreList<>(items.subList(0, Math.min(intendedLimit, size)), size > intendedLimit);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subList", _subList.size())
                .add("hasMore", _hasMore)
                .toString();
    }
}
