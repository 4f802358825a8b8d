/*
 * Extracts the text to highlight from a search's facet parameters: only a contains facet yields
 * its contains string, while default, no-facet and custom facets yield absent. The single enum
 * constant serves as a stateless visitor.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Optional;

import de.braretix.onx.searchnew.shared.model.CustomSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;

public enum ExtractHighlightingSearchStringVisitor implements SearchFacetParameters.Visitor<Optional<String>> {
  INSTANCE;

  @Override
  public Optional<String> visitSearchFacetContains(
      SearchFacetContainsParameters searchFacetContainsParameters) {
    // Optional.of rejects null, so a contains facet must carry a string.
    return Optional.of(searchFacetContainsParameters.getFacetContainsString());
  }

  @Override
  public Optional<String> visitDefaultFacets() {
    return Optional.absent();
  }

  @Override
  public Optional<String> visitNoFacets() {
    return Optional.absent();
  }

  @Override
  public Optional<String> visitCustomFacets(
      CustomSearchFacetParameters customSearchFacetParameters) {
    return Optional.absent();
  }

}
