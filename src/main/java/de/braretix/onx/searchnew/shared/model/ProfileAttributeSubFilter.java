/*
 * Multi-select sub-filter on one dynamic profile attribute: a name plus the set of values it
 * accepts, dispatched through SubFilterVisitor.visitProfileAttributeSubFilter. Two instances are
 * equal only when both the name and the value set match.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeSubFilter implements MultiSelectSubfilter<String> {
  private static final long serialVersionUID = 1L;

  private String _name;
  private ImmutableSet<String> _values;

  /**
   * Leaves name and values null, and no setter exists to fill them later.
   */
  @Deprecated
  public ProfileAttributeSubFilter() {}

  public ProfileAttributeSubFilter(String name, ImmutableSet<String> values) {
    _name = name;
    _values = values;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Override
  public ImmutableSet<String> getFilterValues() {
    return _values;
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitProfileAttributeSubFilter(this);
  }

  @Override
  public int hashCode() {
    // The hash combines name and values, matching equals, which compares both.
    return Objects.hashCode(_name, _values);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && obj instanceof ProfileAttributeSubFilter
        && Objects.equal(_name, ((ProfileAttributeSubFilter) obj)._name)
        && Objects.equal(_values, ((ProfileAttributeSubFilter) obj)._values);
  }

  @Override
  public String toString() {
    // The name is printed under the label dynamicAttributeId.
    return MoreObjects.toStringHelper(this)
        .add("dynamicAttributeId", _name)
        .add("values", _values)
        .toString();
  }
}
