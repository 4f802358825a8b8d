/*
 * Converts generic search result models into news-channel badge and suggest models, each
 * collection keyed by compound id. createId parses a result's string id into a NewsChannelId, and
 * canHandle accepts only the CHANNEL item type. The public batch methods build one model per
 * result with the private single-result overloads and collect the models into an immutable map.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.server.util.HtmlUtil;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

@Service
public class NewsChannelSearchHandler extends AbstractSearchHandler<NewsChannelId, ItemType> {

    @Override
    protected NewsChannelId createId(String stringId) {
        return new NewsChannelId(CompoundIdStringUtil.parseStringId(stringId));
    }

    @Override
    protected boolean canHandle(@Nonnull Type type) {
        return ItemType.CHANNEL == type;
    }

    @Nonnull
    public ImmutableMap<CompoundId, NewsChannelSearchResultBadgeModel> createSearchResultBadgeModel(
            @Nonnull Iterable<? extends CommonSearchResultModel> searchResultModels) {
        // ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys, so two
        // results with the same id make the whole call fail.
        final ImmutableMap.Builder<CompoundId, NewsChannelSearchResultBadgeModel> result =
                ImmutableMap.builder();
        for (CommonSearchResultModel searchResultModel : searchResultModels) {
            NewsChannelSearchResultBadgeModel badgeModel = createSearchResultBadgeModel(searchResultModel);
            result.put(CompoundId.of(badgeModel.getId()), badgeModel);
        }
        return result.build();
    }

    @Nonnull
    public ImmutableMap<CompoundId, NewsChannelSuggest> createSearchResultSuggestModel(
            @Nonnull Iterable<? extends CommonSearchResultModel> searchResultModels) {
        final ImmutableMap.Builder<CompoundId, NewsChannelSuggest> result = ImmutableMap.builder();
        // Same duplicate-key rule as the badge map: repeated ids make build throw.
        for (CommonSearchResultModel searchResultModel : searchResultModels) {
            NewsChannelSuggest suggest = createSearchResultSuggestModel(searchResultModel);
            result.put(CompoundId.of(suggest.getId()), suggest);
        }
        return result.build();
    }

    @Nonnull
    private NewsChannelSearchResultBadgeModel createSearchResultBadgeModel(CommonSearchResultModel searchResultModel) {
        final NewsChannelSearchResultBadgeModel result = new NewsChannelSearchResultBadgeModel();

        // The id is parsed from the result's string id, and the type is always set to CHANNEL
        // whatever the result says.
        result.setId(createId(searchResultModel.getId()));
        result.setType(ItemType.CHANNEL);
        result.setCommonFields(searchResultModel);
        // The badge uses getNameSubstring, while the suggest uses the full name passed through
        // removeHighlightTag.
        result.setName(searchResultModel.getNameSubstring());
        return result;
    }

    @Nonnull
    private NewsChannelSuggest createSearchResultSuggestModel(CommonSearchResultModel searchResultModel) {
        final NewsChannelSuggest suggest = new NewsChannelSuggest();

        applySearchData(searchResultModel, ItemType.CHANNEL, suggest);
        // The suggest name is getName passed through HtmlUtil.removeHighlightTag; the modify date
        // is copied over after applySearchData.
        suggest.setName(HtmlUtil.removeHighlightTag(searchResultModel.getName()));
        suggest.setModifyDate(searchResultModel.getModifyDate());
        return suggest;
    }
}
