/*
 * Sub-filter that bounds results by publication date, dispatched through
 * SubFilterVisitor.visitPublicationDate. It has an optional lower bound from and an optional upper
 * bound until, and each passes through Dates.clone when stored and when read.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class PublicationDateFilter implements SubFilter {
  private static final long serialVersionUID = 1L;
  private Date _from;
  private Date _until;
  
  public PublicationDateFilter() {}
  
  /**
   * Either bound may be null. It goes through the setters, so construction and later updates
   * handle dates in the same way.
   */
  public PublicationDateFilter(@Nullable Date from, @Nullable Date until) {
    setFrom(from);
    setUntil(until);
  }
  
  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitPublicationDate(this);
  }
  
  public void setFrom(@Nullable Date from) {
    _from = Dates.clone(from);
  }
  
  @CheckForNull
  public Date from() {
    // Returns null when no lower bound was set; until behaves the same for the upper bound.
    return Dates.clone(_from);
  }
  
  public void setUntil(@Nullable Date until) {
    _until = Dates.clone(until);
  }
  
  @CheckForNull
  public Date until() {
    return Dates.clone(_until);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("from", _from)
        .add("until", _until)
        .toString();
  }
  
}
