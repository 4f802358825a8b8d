/*
 * Immutable page of a list: the elements in one window plus the size of the whole list, so callers
 * can show a slice and still know the total.
 */
package de.braretix.api.connect.common.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jspecify.annotations.Nullable;

public class ListSection<T> {

  private final ImmutableList<T> _subList;

  private final int _totalSize;

  public ListSection(final Iterable<T> subList, final int totalSize) {
    // copyOf copies the elements, so later changes to the source do not reach this section, and it
    // rejects null elements.
    _subList = ImmutableList.copyOf(subList);
    _totalSize = totalSize;
  }

  public ImmutableList<T> getSubList() {
    return _subList;
  }

  public int getTotalSize() {
    return _totalSize;
  }

  public static <T> ListSection<T> from(final @Nullable List<T> parent, final int offset, final int max) {
    if (parent == null) {
      return emptySection();
    }

    final int size = parent.size();
    // max is used as the end index, not a count: with size 10, offset 3 and max 5 the section
    // holds elements 3 and 4 with total 10; an offset beyond max after clamping makes subList
    // throw.
    return new ListSection<>(parent.subList(Math.min(offset, size), Math.min(max, size)), size);
  }

  public static <T> ListSection<T> emptySection() {
    return new ListSection<T>(ImmutableList.<T>of(), 0);
  }

}
