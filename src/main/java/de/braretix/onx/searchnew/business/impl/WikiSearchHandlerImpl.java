/*
 * Builds wiki badge and suggestion models from generic search results for the WIKI_WIKI item type.
 * Both public methods convert each result, drop nulls and key the models by the CompoundId of the
 * result's id. Guava's uniqueIndex throws IllegalArgumentException if two results map to the same
 * key. createId and canHandle override the AbstractSearchHandler hooks for parsing wiki ids and
 * selecting this handler by type.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.WikiSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;
import de.braretix.onx.wiki.shared.model.WikiId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class WikiSearchHandlerImpl extends AbstractSearchHandler<WikiId, ItemType> implements WikiSearchHandler {
    /**
     * Separator handed to the inherited addFoundInField when found-in data is added to a badge.
     */
    private static final String FOUND_IN_FIELD_DELIMITER = "... ";

    @Override
    public ImmutableMap<CompoundId, WikiSearchResultBadgeModel> createSearchResultBadgeModel(Iterable<? extends CommonSearchResultModel> searchResults,
                                                                                             AuthorizationCheckContextWithUserId authorizationContext) {
        // Each result becomes a badge, nulls are filtered, and the badge's own id string is turned
        // back into a CompoundId to key the map.
        return FluentIterable.from(searchResults).transform(this::createSearchResultBadgeModel).filter(Predicates.notNull())
                .uniqueIndex(r -> CompoundId.of(r.getId()));
    }

    @Override
    public ImmutableMap<CompoundId, WikiSuggest> createSearchResultSuggestModel(Iterable<? extends CommonSearchResultModel> searchResults,
                                                                                AuthorizationCheckContextWithUserId authorizationContext) {
        return FluentIterable.from(searchResults).transform(this::createSearchResultSuggestModel).filter(Predicates.notNull())
                .uniqueIndex(r -> CompoundId.of(r.getId()));
    }

    @CheckForNull
    private WikiSuggest createSearchResultSuggestModel(CommonSearchResultModel itemModel) {
        WikiSuggest wikiSuggest = new WikiSuggest();
        // The inherited applySearchData fills the suggestion from the result using the wiki item
        // type.
        applySearchData(itemModel, ItemType.WIKI_WIKI, wikiSuggest);
        return wikiSuggest;
    }

    @CheckForNull
    private WikiSearchResultBadgeModel createSearchResultBadgeModel(CommonSearchResultModel searchResult) {
        WikiSearchResultBadgeModel searchResultModel = new WikiSearchResultBadgeModel();
        // The string id is parsed the same way as in createId, so badge ids and created ids agree.
        searchResultModel.setId(new WikiId(CompoundIdStringUtil.parseStringId(searchResult.getId())));
        searchResultModel.setType(ItemType.WIKI_WIKI);
        searchResultModel.setName(searchResult.getNameSubstring());
        searchResultModel.setCommonFields(searchResult);
        addFoundInData(searchResultModel, searchResult, FOUND_IN_FIELD_DELIMITER);
        return searchResultModel;
    }

    /**
     * For wikis only the description field contributes found-in data.
     */
    private static void addFoundInData(final WikiSearchResultBadgeModel searchResultBadgeModel, final CommonSearchResultModel searchResultModel,
                                       final String foundInFieldDelimiter) {
        addFoundInField("description", searchResultBadgeModel, searchResultModel, foundInFieldDelimiter);
    }

    @Override
    protected WikiId createId(String stringId) {
        return new WikiId(CompoundIdStringUtil.parseStringId(stringId));
    }

    @Override
    protected boolean canHandle(Type type) {
        // This handler accepts only the WIKI_WIKI type; any other type is left to other handlers.
        return ItemType.WIKI_WIKI == type;
    }
}
