/*
 * Generic holder for one page of rows, together with the page's offset and a total count. The
 * class is abstract, so it is only used through subclasses that fix the row type.
 */
package de.braretix.api.mobile.people.model;

import com.google.common.base.MoreObjects;

import java.util.List;

public abstract class PeopleApiPagedResult<T> {

  private final List<T> _rows;
  private final long _offset;
  private final long _totalCount;

  public PeopleApiPagedResult(final List<T> rows, final long offset, final long totalCount) {
    // The list is stored as passed, not copied.
    _rows = rows;
    _offset = offset;
    _totalCount = totalCount;
  }

  public List<T> getRows() {
    return _rows;
  }

  public long getOffset() {
    return _offset;
  }

  public long getTotalCount() {
    return _totalCount;
  }

  @Override
  public String toString() {
    // Only the row count is printed, not the rows themselves, which keeps string output short for
    // large pages.
    return MoreObjects.toStringHelper(this).add("rows", _rows.size()).toString();
  }
}
