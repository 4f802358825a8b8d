/*
 * Facet counts whose entries carry PersonTeaserModel values; getSortType always returns COUNTS.
 * Visitors reach it through the visit overload for this type.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class PersonModelSearchFacetCounts extends
    ModelBasedSearchFacetCounts<PersonTeaserModel> {
  private static final long serialVersionUID = 1L;
  
  /**
   * Package-private and deprecated; builds an instance without facet counts through the parent's
   * no-argument constructor.
   */
  @Deprecated
  PersonModelSearchFacetCounts() {
    super();
  }
  
  public PersonModelSearchFacetCounts(
      @Nonnull ImmutableList<SearchFacetCountEntry<PersonTeaserModel>> facetCounts) {
    super(facetCounts);
  }
  
  @Override
  public <R> R accept(SearchFacetCountsVisitor<R> visitor) {
    return visitor.visit(this);
  }
  
  @Override
  public FacetSortType getSortType() {
    return FacetSortType.COUNTS;
  }
}
