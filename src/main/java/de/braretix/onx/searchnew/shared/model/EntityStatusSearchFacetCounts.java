/*
 * Holds the per-status facet counts for entity statuses, passes the entries to the model-based
 * superclass and reports a custom sort order.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityStatusClientModel;

import javax.annotation.Nonnull;

public class EntityStatusSearchFacetCounts
    extends ModelBasedSearchFacetCounts<EntityStatusClientModel> {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    @Deprecated
    EntityStatusSearchFacetCounts() {
    }

    public EntityStatusSearchFacetCounts(@Nonnull ImmutableList<SearchFacetCountEntry<EntityStatusClientModel>> facetCounts){
        super(facetCounts);
    }

    @Override
    public <R> R accept(SearchFacetCountsVisitor<R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public FacetSortType getSortType() {
        // Fixed at CUSTOM for every instance, whatever entries were passed in.
        return FacetSortType.CUSTOM;
    }
}
