/*
 * Contract for turning conversation search results into display models, given the caller's
 * authorization context. Both methods take the same inputs and differ only in the kind of model
 * they put into the result map.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.ConversationSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ConversationSuggest;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ConversationSearchHandler {

	/**
	 * Returns badge models for the given results in an immutable map keyed by CompoundId.
	 */
	@Nonnull
	ImmutableMap<CompoundId, ConversationSearchResultBadgeModel> createSearchResultBadgeModel(Iterable<? extends CommonSearchResultModel> searchResults, AuthorizationCheckContextWithUserId authContext);

	/**
	 * Same inputs as the badge method, but the map values are suggestion models.
	 */
	@Nonnull
	ImmutableMap<CompoundId, ConversationSuggest> createSearchResultSuggestModel(Iterable<? extends CommonSearchResultModel> searchResults, AuthorizationCheckContextWithUserId authContext);

}
