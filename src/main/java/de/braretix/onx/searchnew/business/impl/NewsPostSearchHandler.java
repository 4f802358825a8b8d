/*
 * Converts generic search result models into news-post badge and suggest models, each collection
 * keyed by compound id, in the same way as the channel handler. createId parses into a NewsPostId,
 * and canHandle accepts only the POST item type. A badge also links the post to its channel. The
 * first parent id is parsed, and only when it is a NewsChannelId are the channel id and the
 * result's parent name set on the badge. Otherwise those fields stay unset.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.server.util.HtmlUtil;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSuggest;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewsPostSearchHandler extends AbstractSearchHandler<NewsPostId, ItemType> {

    @Override
    protected NewsPostId createId(String stringId) {
        return new NewsPostId(CompoundIdStringUtil.parseStringId(stringId));
    }

    @Override
    protected boolean canHandle(@Nonnull Type type) {
        return ItemType.POST == type;
    }

    @Nonnull
    public ImmutableMap<CompoundId, NewsPostSearchResultBadgeModel> createSearchResultBadgeModel(
            @Nonnull Iterable<? extends CommonSearchResultModel> searchResultModels) {
        // build throws on duplicate compound ids, so each result id must occur only once in the
        // input.
        final ImmutableMap.Builder<CompoundId, NewsPostSearchResultBadgeModel> result = ImmutableMap.builder();
        for (CommonSearchResultModel searchResultModel : searchResultModels) {
            NewsPostSearchResultBadgeModel badgeModel = createSearchResultBadgeModel(searchResultModel);
            result.put(CompoundId.of(badgeModel.getId()), badgeModel);
        }
        return result.build();
    }

    @Nonnull
    public ImmutableMap<CompoundId, NewsPostSuggest> createSearchResultSuggestModel(
            @Nonnull Iterable<? extends CommonSearchResultModel> searchResultModels) {
        final ImmutableMap.Builder<CompoundId, NewsPostSuggest> result = ImmutableMap.builder();
        for (CommonSearchResultModel searchResultModel : searchResultModels) {
            NewsPostSuggest suggest = createSearchResultSuggestModel(searchResultModel);
            result.put(CompoundId.of(suggest.getId()), suggest);
        }
        return result.build();
    }

    @Nonnull
    private NewsPostSearchResultBadgeModel createSearchResultBadgeModel(CommonSearchResultModel searchResultModel) {
        final NewsPostSearchResultBadgeModel result = new NewsPostSearchResultBadgeModel();

        // The type is always POST, and the name is the name substring, as in the channel badge.
        result.setId(createId(searchResultModel.getId()));
        result.setType(ItemType.POST);
        result.setCommonFields(searchResultModel);
        result.setName(searchResultModel.getNameSubstring());

        // Only the first parent id is looked at, in the order getParentIds returns; an empty list
        // leaves the channel fields unset.
        searchResultModel.getParentIds().stream().findFirst().ifPresent(stringItemId -> {
            ItemId itemId = ItemId.parse(stringItemId);

            // ItemId.parse can return null, and unparsable parent ids are skipped silently.
            if (itemId != null) {
                // The visitor acts as a type switch; Optional<Void> only fills the generic return
                // type and is always empty, and the return value of accept is ignored.
                itemId.accept(new DefaultItemIdVisitor<Optional<Void>>() {
                    @Override
                    public Optional<Void> visitDefault(@Nonnull ItemId itemId) {
                        return Optional.empty();
                    }

                    @Override
                    public Optional<Void> visit(NewsChannelId channelId) {
                        result.setChannelId(channelId);
                        // The channel title is the result's parent name, which is read without
                        // checking which parent it belongs to.
                        result.setChannelTitle(searchResultModel.getParentName());
                        return Optional.empty();
                    }
                });
            }
        });

        return result;
    }

    @Nonnull
    private NewsPostSuggest createSearchResultSuggestModel(CommonSearchResultModel searchResultModel) {
        final NewsPostSuggest suggest = new NewsPostSuggest();

        // Unlike the channel suggest, no modify date is set here; only applySearchData and the
        // name with removeHighlightTag applied fill it.
        applySearchData(searchResultModel, ItemType.POST, suggest);
        suggest.setName(HtmlUtil.removeHighlightTag(searchResultModel.getName()));
        return suggest;
    }
}
