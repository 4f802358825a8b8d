/*
 * Sub-filter that groups a set of child sub-filters under an OR, dispatched through
 * SubFilterVisitor.visitOrSubFilter. Equality and hash depend only on the child set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;

public class OrSubFilter implements SubFilter {
  
  private static final long serialVersionUID = 1L;
  
  private final Set<SubFilter> _childFilter;
  
  public OrSubFilter(@Nonnull Set<SubFilter> subFilter) {
    // Keeps the caller's set by reference, so later changes to that set show up in getChildFilter,
    // equals and hashCode.
    _childFilter = subFilter;
  }
  
  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitOrSubFilter(this);
  }
  
  @Nonnull
  public Collection<SubFilter> getChildFilter() {
    return _childFilter;
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(_childFilter);
  }
  
  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && obj instanceof OrSubFilter
        && Objects.equal(_childFilter, ((OrSubFilter)obj)._childFilter);
  }
  
  @Override
  public String toString() {
    // Prints only the number of children, for example childFilter=2, and null when the set is
    // null.
    return MoreObjects.toStringHelper(this)
        .add("childFilter", _childFilter == null ? null : _childFilter.size())
        .toString();
  }
  
}
