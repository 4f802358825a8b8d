/*
 * Search facet for one dynamic profile attribute, identified only by its name. It applies only
 * when the filter type is PROFILES and never without a filter type. Its facet name is the
 * attribute name behind a fixed prefix.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeSearchFacet implements SearchFacet {
  private static final long serialVersionUID = 1L;
  
  private String _name;
  
  @Deprecated
  public ProfileAttributeSearchFacet() {}
  
  public ProfileAttributeSearchFacet(String name) {
    _name = name;
  }
  
  @Nonnull
  public String getName() {
    return _name;
  }
  
  @Override
  public Predicate<FilterType> applyForFilterType(
      SearchConfigurationProvider searchConfigurationProvider) {
    // Ignores the configuration provider; the predicate matches only StaticFilterType.PROFILES.
    return Predicates.equalTo(StaticFilterType.PROFILES);
  }
  
  @Override
  public boolean applyWithoutFilterType(SearchConfigurationProvider searchConfigurationProvider) {
    return false;
  }
  
  @Override
  public <R> R accept(SearchFacetVisitor<R> visitor) {
    return visitor.visitProfileAttribute(this);
  }
  
  @Override
  public String getFacetName() {
    // For example, an attribute named department yields profile_facet_dynamic_department; with a
    // null name, string concatenation appends the text null.
    return "profile_facet_dynamic_" + getName();
  }
  
  @Override
  public int hashCode() {
    // Hash and equality use the name alone, so two facets for the same attribute are
    // interchangeable as set members or map keys.
    return Objects.hashCode(getName());
  }
  
  @Override
  public boolean equals(Object obj) {
    return this == obj || obj != null && obj instanceof ProfileAttributeSearchFacet
        && Objects.equal(getName(), ((ProfileAttributeSearchFacet)obj).getName());
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", getName())
        .toString();
  }
  
}
