/*
 * Turns generic search hits into chat badge and suggestion models, one per hit, keyed by compound
 * id. Both public methods loop over the hits, delegate to a private builder and collect the
 * results into an ImmutableMap. That map's build throws IllegalArgumentException if two hits yield
 * the same id. Chat ids are parsed as UUIDs, and canHandle ties the handler to the CHAT item type.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.server.util.HtmlUtil;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ChatSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ChatSearchHandlerImpl extends AbstractSearchHandler<ChatId, ItemType> implements ChatSearchHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableMap<CompoundId, ChatSearchResultBadgeModel> createSearchResultBadgeModel(
            final Iterable<? extends CommonSearchResultModel> searchResultModels,
            final AuthorizationCheckContextWithUserId authorizationContext) {

        // Entries keep the iteration order of the input; duplicate keys are only detected when
        // build runs.
        final ImmutableMap.Builder<CompoundId, ChatSearchResultBadgeModel> result = ImmutableMap.builder();
        for (final CommonSearchResultModel searchResultModel : searchResultModels) {
            final ChatSearchResultBadgeModel badgeModel = this.createSearchResultBadgeModel(searchResultModel);
            // Keyed by the id the badge holds, which createId parsed from the hit's string id.
            result.put(CompoundId.of(badgeModel.getId()), badgeModel);
        }
        return result.build();
    }


    @Override
    public ImmutableMap<CompoundId, ChatSuggest> createSearchResultSuggestModel(
            final Iterable<? extends CommonSearchResultModel> searchResultModel,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final ImmutableMap.Builder<CompoundId, ChatSuggest> result = ImmutableMap.builder();
        for (final CommonSearchResultModel model : searchResultModel) {
            final ChatSuggest suggest = this.createSearchResultSuggestModel(model);
            // Same keying as for badges, so two suggestions with one chat id make build throw.
            result.put(CompoundId.of(suggest.getId()), suggest);
        }
        return result.build();
    }


    @Override
    protected ChatId createId(final String stringId) {
        // Unlike the chapter and drive handlers, the chat id is parsed as a UUID through
        // CompoundId.parseUUID.
        return new ChatId(CompoundId.parseUUID(stringId));
    }


    @Override
    protected boolean canHandle(final Type type) {
        return ItemType.CHAT == type;
    }


    @Nonnull
    private ChatSearchResultBadgeModel createSearchResultBadgeModel(final CommonSearchResultModel searchResultModel) {
        final ChatSearchResultBadgeModel result = new ChatSearchResultBadgeModel();

        result.setId(this.createId(searchResultModel.getId()));
        result.setType(ItemType.CHAT);
        // Enum valueOf throws IllegalArgumentException for a name that is not a ChatType constant
        // and NullPointerException when the hit has no chat type.
        result.setChatType(ChatType.valueOf(searchResultModel.getChatType()));

        result.setCommonFields(searchResultModel);
        result.setName(searchResultModel.getNameSubstring());

        return result;
    }


    @Nonnull
    private ChatSuggest createSearchResultSuggestModel(final CommonSearchResultModel searchResultModel) {
        final ChatSuggest suggest = new ChatSuggest();

        applySearchData(searchResultModel, ItemType.CHAT, suggest);
        // Set after applySearchData, so it overrides any name set there; it is the full name with
        // highlight tags removed, while badges keep the substring name.
        suggest.setName(HtmlUtil.removeHighlightTag(searchResultModel.getName()));

        return suggest;
    }

}
