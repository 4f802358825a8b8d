package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 *  Interface for all kind search handler for (sub)actions which have to be executed depending on type of wiki page.
 */
@ParametersAreNonnullByDefault
public interface WikiSearchHandler {

    /**
     * Creates a mapping of badges {@link WikiSearchResultBadgeModel} based on given search result models.
     *
     * @param searchResults search result models which must be enhanced with badges
     * @param authorizationContext authorization context
     * @return a mapping
     */
    @Nonnull
    public ImmutableMap<CompoundId, WikiSearchResultBadgeModel> createSearchResultBadgeModel(Iterable<? extends CommonSearchResultModel> searchResults, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Creates a mapping of suggest ({@link WikiSuggest}) based on given search result models.
     *
     * @param searchResults search result models for which suggest are needed
     * @param authorizationContext authorization context
     * @return a mapping
     */
    @Nonnull
    public ImmutableMap<CompoundId, WikiSuggest> createSearchResultSuggestModel(Iterable<? extends CommonSearchResultModel> searchResults, AuthorizationCheckContextWithUserId authorizationContext);

}
