/*
 * Value object for a sub-filter over a date range. The constructor takes both dates through
 * Dates.clone and the getters hand them out the same way. accept sends it to the visitor's
 * start-and-end method, so each visitor handles this filter type on its own. Equality and hash
 * code depend on both dates together.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Keeps entries whose duration overlaps the days from start to end.
 */
public class StartAndEndDateSubFilter implements SubFilter {
  private static final long serialVersionUID = 1L;
  private Date _start;
  private Date _end;

  @Deprecated
  public StartAndEndDateSubFilter() {}

  public StartAndEndDateSubFilter(@Nonnull Date start, @Nonnull Date end) {
    _start = Dates.clone(start);
    _end = Dates.clone(end);
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitStartAndEndDateSubFilter(this);
  }

  @Nonnull
  public Date getStart() {
    return Dates.clone(_start);
  }

  @Nonnull
  public Date getEnd() {
    return Dates.clone(_end);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_start, _end);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StartAndEndDateSubFilter)) {
      return false;
    }
    StartAndEndDateSubFilter other = (StartAndEndDateSubFilter) obj;
    // Both dates must match. Guava's Objects.equal treats two nulls as equal, so two filters made
    // with the no-argument constructor are equal to each other.
    return Objects.equal(_start, other._start) && Objects.equal(_end, other._end);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("start", _start)
        .add("end", _end)
        .toString();
  }

}
