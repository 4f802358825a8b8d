/*
 * Declares how a batch of generic search results is enriched for drive documents: one map of badge
 * models and one of suggest models, each keyed by the result's compound id. Both methods take an
 * authorization context with a user id, which decides whose view the data is loaded for, and
 * return immutable maps.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every parameter below is non-null unless it is marked otherwise.
 */
@ParametersAreNonnullByDefault
public interface DriveDocumentSearchHandler {

    /**
     * Returns a non-null map, so a caller can look up each result's badge model by its compound
     * id.
     */
    @Nonnull
    ImmutableMap<CompoundId, DriveDocumentSearchResultBadgeModel> createSearchResultBadgeModel(
            Iterable<? extends CommonSearchResultModel> searchResults,
            final AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * @param searchResultList
     *            the search result list to enrich
     * @param authorizationCheckContext
     *            {@link AuthorizationCheckContextWithUserId#getPerson()} is the person the information is loaded for.
     * @return the enrichments
     */
    @Nonnull
    ImmutableMap<CompoundId, DriveDocumentSuggest> createSearchResultSuggestModel(
            Iterable<? extends CommonSearchResultModel> searchResultList,
            final AuthorizationCheckContextWithUserId authorizationCheckContext);

}
