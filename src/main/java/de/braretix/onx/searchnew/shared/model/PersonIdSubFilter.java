/*
 * Sub-filter that limits results to a set of person ids, dispatched through
 * SubFilterVisitor.visitPersonIdSubFilter. Two instances are equal when their id sets are equal,
 * so the order in which ids were added does not matter.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

import javax.annotation.Nonnull;

public class PersonIdSubFilter implements SubFilter {
  private static final long serialVersionUID = 705131409583709191L;
  
  private final Set<PersonId> _personIds;
  
  public PersonIdSubFilter(@Nonnull Set<PersonId> personIds) {
    // Keeps the caller's set by reference; getPersonIds hands back that same set.
    _personIds = personIds;
  }
  
  @Nonnull
  public Set<PersonId> getPersonIds() {
    return _personIds;
  }
  
  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitPersonIdSubFilter(this);
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(_personIds);
  }
  
  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && obj instanceof PersonIdSubFilter
        && Objects.equal(_personIds, ((PersonIdSubFilter)obj)._personIds);
  }
  
  @Override
  public String toString() {
    // Prints only the id count; for example, a set of three ids prints as personIds=3.
    return MoreObjects.toStringHelper(this)
        .add("personIds", _personIds == null ? null : _personIds.size())
        .toString();
  }
}
