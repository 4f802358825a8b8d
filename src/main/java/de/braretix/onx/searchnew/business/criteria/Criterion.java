/*
 * Marker for query elements that can be nested inside criteria.
 */
package de.braretix.onx.searchnew.business.criteria;

public interface Criterion extends SolrQueryElement {
}
