/*
 * One page of a larger list: an immutable copy of the page's elements plus the full list's size,
 * so callers can request further pages.
 */
package de.braretix.connect.api.common.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ListSection<T> {

    private final ImmutableList<T> _subList;

    private final int _totalSize;

    public ListSection(@Nonnull final Iterable<T> subList, final int totalSize) {
        this._subList = ImmutableList.copyOf(subList);
        this._totalSize = totalSize;
    }

    @Nonnull
    public ImmutableList<T> getSubList() {
        return this._subList;
    }

    public int getTotalSize() {
        return this._totalSize;
    }

    @Nonnull
    public static <T> ListSection<T> from(@Nullable final List<T> parent, final int offset, final int max) {
        if (parent == null) {
            return emptySection();
        }
        final int size = parent.size();
        return new ListSection<>(parent.subList(Math.min(offset, size), Math.min(max, size)), size);
    }

    @Nonnull
    public static <T> ListSection<T> emptySection() {
        return new ListSection<>(ImmutableList.<T>of(), 0);
    }
}
