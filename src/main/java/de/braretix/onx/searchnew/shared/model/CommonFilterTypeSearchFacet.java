/*
 * Facet for a filter type, optionally narrowed to one user's context, named after the filter type
 * and compared by value. The no-argument constructor exists beside the full one but is marked
 * deprecated.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CommonFilterTypeSearchFacet extends FilterTypeSearchFacet {

  private static final long serialVersionUID = 1L;

  @Deprecated
  public CommonFilterTypeSearchFacet() {
    super();
  }

  public CommonFilterTypeSearchFacet(final FilterType filterType, @Nullable final PersonId restrictedMyContextUser) {
    super(filterType, restrictedMyContextUser);
  }

  @Override
  public String getFacetName() {
    // The name comes only from the filter type, so two facets for the same type share a name even
    // when their restricted users differ.
    return getFilterType().getName();
  }

  @Override
  public int hashCode() {
    // Hash and equality both use the filter type plus the restricted user, which keeps them
    // consistent. A null user is allowed and only matches another null user.
    return Objects.hashCode(getFilterType(), getRestrictedMyContextUser());
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj != null && obj instanceof CommonFilterTypeSearchFacet && Objects
      .equal(getFilterType(), ((CommonFilterTypeSearchFacet)obj).getFilterType()) && Objects
      .equal(getRestrictedMyContextUser(), ((CommonFilterTypeSearchFacet)obj).getRestrictedMyContextUser());
  }
}
