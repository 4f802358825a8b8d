/*
 * Two fixed facet parameter choices, default facets or none, each dispatching to its own visitor
 * method so callers can branch on them.
 */
package de.braretix.onx.searchnew.shared.model;

public enum StaticSearchFacetParameters implements SearchFacetParameters {

  DEFAULT_FACETS {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitDefaultFacets();
    }
  },

  NO_FACETS {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitNoFacets();
    }

  }
}
