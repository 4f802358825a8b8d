/*
 * Declares how person search results are enriched. It produces badge models and suggest models as
 * immutable maps keyed by each result's compound id. Both calls take an authorization context with
 * a user id.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface PersonSearchHandler {

	/**
	 * The search context model may be null, so implementations must build badges without it as
	 * well. The result map itself is never null.
	 */
	@Nonnull
	ImmutableMap<CompoundId, PersonSearchResultBadgeModel> createSearchResultBadgeModel(
			@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
			@Nullable final SearchContextModel searchContextModel, @Nonnull final AuthorizationCheckContextWithUserId authorizationCheckContext);

	/**
	 * @param searchResultList
	 *            the search result list to enrich
	 * @param authorizationCheckContext
	 *            {@link AuthorizationCheckContextWithUserId#getPerson()} is the person the information is loaded for.
	 * @return the enrichments
	 */
	@Nonnull
	ImmutableMap<CompoundId, PersonSuggest> createSearchResultSuggestModel(
			@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
			@Nonnull final AuthorizationCheckContextWithUserId authorizationCheckContext);

}
