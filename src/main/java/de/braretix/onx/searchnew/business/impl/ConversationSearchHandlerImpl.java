/*
 * Turns raw search hits for conversations into badge and suggest models, keyed by CompoundId. Both
 * public builders first load every referenced conversation in one batch through the message
 * service. They then walk the hits again and pair each hit with its loaded conversation by the
 * UUID parsed from the hit's id. Hits with no matching conversation are logged and dropped, so the
 * returned map can be smaller than the input. Badge models take type and participants from the
 * stored conversation and found-in fields from the hit's highlights, while suggest models take
 * their data from the hit itself.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.server.util.HtmlUtil;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.message.business.MessageService;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.searchnew.business.ConversationSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.ConversationSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ConversationSuggest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ConversationSearchHandlerImpl extends AbstractSearchHandler<ConversationId, ItemType> implements
		ConversationSearchHandler {
	/**
	 * Maps a hit to its ConversationId by parsing a UUID out of the hit's string id. The same
	 * function builds the ids for the batch load and the keys for the per-hit lookup, so both
	 * sides derive keys the same way.
	 */
	private static final Function<CommonSearchResultModel, ConversationId> TO_CONVERSATION_ID = new Function<CommonSearchResultModel, ConversationId>() {
		@Override
		public ConversationId apply(CommonSearchResultModel input) {
			UUID id = CompoundId.parseUUID(input.getId());
			return new ConversationId(id);
		}
	};

	private static final Logger LOG = LoggerFactory.getLogger(ConversationSearchHandlerImpl.class);
	/**
	 * Supplies the stored conversation data; it is injected through the constructor.
	 */
	private final MessageService _messageService;

	@Autowired
	public ConversationSearchHandlerImpl(MessageService messageService) {
		_messageService = messageService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImmutableMap<CompoundId, ConversationSearchResultBadgeModel> createSearchResultBadgeModel(
			Iterable<? extends CommonSearchResultModel> searchResultModels,
			final AuthorizationCheckContextWithUserId authorizationContext) {
		final ImmutableMap.Builder<CompoundId, ConversationSearchResultBadgeModel> result = ImmutableMap.builder();

		// Loading everything before the loop means each hit is resolved by a map lookup rather
		// than its own service call. The iterable is traversed twice, here and in the loop, so it
		// must be re-iterable.
		ImmutableMap<ConversationId, Conversation> conversations = loadConversations(searchResultModels);

		for (CommonSearchResultModel searchResultModel : searchResultModels) {
			ConversationSearchResultBadgeModel badgeModel = createSearchResultBadgeModel(searchResultModel,
					conversations.get(TO_CONVERSATION_ID.apply(searchResultModel)));
			if (badgeModel != null) {
				// Keys come from the conversation's own id, not the hit's id.
				// ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys, so
				// two hits that resolve to the same conversation make the build fail.
				result.put(CompoundId.of(badgeModel.getId()), badgeModel);
			}
		}
		return result.build();
	}

	@Nonnull
	private ImmutableMap<ConversationId, Conversation> loadConversations(
			Iterable<? extends CommonSearchResultModel> searchResultModel) {
		return _messageService.getConversationsByIdsWithoutAuthorizationCheck(FluentIterable.from(searchResultModel)
				.transform(TO_CONVERSATION_ID).toList());
	}

	@CheckForNull
	private ConversationSearchResultBadgeModel createSearchResultBadgeModel(CommonSearchResultModel searchResultModel,
			@Nullable Conversation conversation) {
		// A missing conversation yields null, and the caller skips null badges.
		if (conversation == null) {
			LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
			return null;
		}
		ConversationSearchResultBadgeModel result = new ConversationSearchResultBadgeModel();
		result.setId(conversation.getId());
		result.setType(ItemType.CONVERSATION);
		result.setConversationType(conversation.getType());
		result.setParticipants(conversation.getParticipants());
		result.setDeletedParticipants(conversation.getDeletedParticipants());
		result.setCommonFields(searchResultModel);
		// The name comes from the hit's name substring rather than from the stored conversation.
		result.setName(searchResultModel.getNameSubstring());
		// Adds the content highlights first, then the participants highlights. Each is added only
		// when the hit has non-empty highlights for that field.
		addFoundInField("content", result, searchResultModel);
		addFoundInField("participants", result, searchResultModel);
		return result;
	}

	private void addFoundInField(String fieldName, ConversationSearchResultBadgeModel badge,
			CommonSearchResultModel searchResult) {
		Map<String, List<String>> highlightedFields = searchResult.getHighlightedFields();
		// A hit without highlight data adds nothing. Highlights such as {"content": []} also add
		// nothing, because the list is empty.
		if (highlightedFields == null) {
			return;
		}
		List<String> list = highlightedFields.get(fieldName);
		if (list == null || list.isEmpty()) {
			return;
		}
		// ImmutableList.copyOf copies the list, so later changes to the hit's map do not reach the
		// badge.
		badge.addFoundInField(new BadgeField(fieldName, BadgeFieldType.VALUES, ImmutableList.copyOf(list)));
	}

	@CheckForNull
	private ConversationSuggest createSearchResultSuggestModel(CommonSearchResultModel searchResultModel,
			@Nullable Conversation conversation) {
		if (conversation == null) {
			LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
			return null;
		}

		ConversationSuggest suggest = new ConversationSuggest();
		applySearchData(searchResultModel, ItemType.CONVERSATION, suggest);
		// The highlight markup is stripped from the full name, so the suggestion name carries no
		// highlight tags.
		suggest.setName(HtmlUtil.removeHighlightTag((searchResultModel.getName())));
		return suggest;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImmutableMap<CompoundId, ConversationSuggest> createSearchResultSuggestModel(
			Iterable<? extends CommonSearchResultModel> searchResultModel,
			AuthorizationCheckContextWithUserId authorizationContext) {
		final ImmutableMap.Builder<CompoundId, ConversationSuggest> result = ImmutableMap.builder();
		// Uses the same batch load and lookup as the badge builder, and missing conversations are
		// likewise left out of the result.
		ImmutableMap<ConversationId, Conversation> conversations = loadConversations(searchResultModel);
		for (CommonSearchResultModel model : searchResultModel) {
			ConversationSuggest suggest = createSearchResultSuggestModel(model,
					conversations.get(TO_CONVERSATION_ID.apply(model)));
			if (suggest != null) {
				result.put(CompoundId.of(suggest.getId()), suggest);
			}
		}
		return result.build();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("null")
	protected ConversationId createId(String stringId) {
		// Parses the string id the same way as TO_CONVERSATION_ID.
		return new ConversationId(CompoundId.parseUUID(stringId));
	}

	@Override
	protected boolean canHandle(Type type) {
		// Only conversation items are handled; every other type returns false.
		return ItemType.CONVERSATION == type;
	}
}
