/*
 * Multi-select sub-filter over person role names, dispatched through
 * SubFilterVisitor.visitPersonRoleSubFilter. The role names are its filter values, and equality
 * and hash depend on them alone.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonRoleSubFilter implements MultiSelectSubfilter<String> {
  private static final long serialVersionUID = 1L;
  
  private ImmutableSet<String> _roleNames;
  
  /**
   * Leaves the role names null until setRoleNames is called, so getFilterValues returns null until
   * then.
   */
  public PersonRoleSubFilter() {
    
  }
  
  public PersonRoleSubFilter(ImmutableSet<String> roleNames) {
    _roleNames = roleNames;
  }
  
  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitPersonRoleSubFilter(this);
  }
  
  @Override
  public ImmutableSet<String> getFilterValues() {
    return _roleNames;
  }
  
  public void setRoleNames(ImmutableSet<String> roleNames) {
    _roleNames = roleNames;
  }
  
  @Override
  public int hashCode() {
    // Objects.hashCode accepts null, so an instance from the no-argument constructor still hashes,
    // and two such instances compare equal.
    return Objects.hashCode(_roleNames);
  }
  
  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && obj instanceof PersonRoleSubFilter
        && Objects.equal(_roleNames, ((PersonRoleSubFilter)obj)._roleNames);
  }
  
  @Override
  public String toString() {
    // Prints the full set of role names, not just its size.
    return MoreObjects.toStringHelper(this)
        .add("roleNames", _roleNames)
        .toString();
  }
  
}
