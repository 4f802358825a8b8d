/*
 * Holds one page of a list as an immutable copy, together with the full list's size. from cuts
 * such a page out of a list, and emptySection builds pages without items.
 */
package de.braretix.connect.api.common.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ListSection<T>
{
    private final ImmutableList<T> _subList;
    private final int _totalSize;
    
    public ListSection(@Nonnull final Iterable<T> subList, final int totalSize)
    {
        _subList = ImmutableList.copyOf(subList);
        _totalSize = totalSize;
    }
    
    @Nonnull
    public ImmutableList<T> getSubList()
    {
        return _subList;
    }
    
    public int getTotalSize()
    {
        return _totalSize;
    }
    
    @Nonnull
    public static <T> ListSection<T> from(@Nullable final List<T> parent, final int offset, final int max)
    {
        if (parent == null)
        {
            return emptySection();
        }
        final int size = parent.size();
        // max is an exclusive end index, not a count, and both bounds are clamped to size. For
        // example, size 10, offset 4 and max 20 give items 4..9 with total 10. A negative offset,
        // or an offset above max after clamping, makes subList throw.
        return new ListSection<>(parent.subList(Math.min(offset, size), Math.min(max, size)), size);
    }
    
    @Nonnull
    public static <T> ListSection<T> emptySection()
    {
        return new ListSection<>(ImmutableList.<T>of(), 0);
    }
    
    @Nonnull
    public static <T> ListSection<T> emptySection(final int totalSize)
    {
        return new ListSection<>(ImmutableList.<T>of(), totalSize);
    }
}
