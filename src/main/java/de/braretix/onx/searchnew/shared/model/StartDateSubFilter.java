/*
 * Value object for a sub-filter with one start date, which passes through Dates.clone on the way
 * in and on the way out. accept routes it to the visitor's start-date method, and equality and
 * hash code depend on that date alone.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Keeps entries that are still running on or after the day of the given start date.
 */
public class StartDateSubFilter implements SubFilter {
  private static final long serialVersionUID = 1L;
  private Date _startDate;

  @Deprecated
  public StartDateSubFilter() {}

  public StartDateSubFilter(@Nonnull Date startDate) {
    _startDate = Dates.clone(startDate);
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitStartDateSubFilter(this);
  }

  @Nonnull
  public Date getStartDate() {
    return Dates.clone(_startDate);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_startDate);
  }

  @Override
  public boolean equals(Object obj) {
    // The instanceof test also rejects null. Objects.equal lets two null dates, as left by the
    // no-argument constructor, compare equal.
    return this == obj || (obj instanceof StartDateSubFilter && Objects.equal(_startDate, ((StartDateSubFilter) obj)._startDate));
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("startDate", _startDate)
        .toString();
  }

}
