/*
 * Declares the contract for building per-result workstream data from a batch of search results,
 * keyed by CompoundId: one method yields badge models and the other suggest models, both evaluated
 * against the caller's authorization context.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;

import javax.annotation.Nonnull;

public interface WorkstreamSearchHandler {

    /**
     * Returns a non-null map from result id to badge model for the given results.
     */
    @Nonnull
    ImmutableMap<CompoundId, WorkstreamSearchResultBadgeModel> createSearchResultBadgeModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResults, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Returns a non-null map from result id to suggest model for the given results.
     */
    @Nonnull
    ImmutableMap<CompoundId, WorkstreamSuggest> createSearchResultSuggestModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResults, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

}
