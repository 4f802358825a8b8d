/*
 * Defines which identifier kinds can be searched, and how to get from text or a general ItemId to
 * a searchable one. The flow runs from a string through ItemId.parse to ItemId.accept with
 * ITEM_ID_TO_SEARCHABLE_ID_VISITOR, which wraps each kind routed to visitSearchableId in an
 * Optional. Any kind sent to visitDefault becomes absent. Because of this, parse and fromItemId
 * return null both for text that does not parse and for ids that are not searchable. Visitor
 * dispatches over the searchable kinds themselves.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Optional;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public interface SearchableId {

	@ParametersAreNonnullByDefault
	static interface Visitor<T> {

		@Nonnull
		T visit(@Nonnull PersonId itemId);

		@Nonnull
		T visit(@Nonnull EntityId itemId);

		@Nonnull
		T visit(@Nonnull WorkstreamMessageId itemId);

		@Nonnull
		T visit(@Nonnull ConversationId itemId);

		@Nonnull
		T visit(@Nonnull ChatId itemId);

		@Nonnull
		T visit(@Nonnull DriveDocumentId itemId);

		@Nonnull
		T visit(@Nonnull WikiId itemId);

		@Nonnull
		T visit(@Nonnull ChapterId itemId);

		@Nonnull
		T visit(@Nonnull ArticleId itemId);

		@Nonnull
		T visit(@Nonnull NewsPostId postId);

		@Nonnull
		T visit(@Nonnull NewsChannelId channelId);

	}

	/**
	 * Sends each listed kind to handleDefault, so an implementation overrides only the kinds it
	 * cares about. NewsPostId and NewsChannelId get no default here, so every implementation must
	 * still write those two visit methods.
	 */
	static interface DefaultSearchableIdVisitor<T> extends Visitor<T> {

		@Nonnull
		T handleDefault(@Nonnull SearchableId itemId);

		@Override
		@Nonnull
		default T visit(@Nonnull final PersonId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final EntityId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final WorkstreamMessageId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final ConversationId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final ChatId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final DriveDocumentId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final WikiId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final ChapterId itemId) {
			return handleDefault(itemId);
		}

		@Override
		@Nonnull
		default T visit(@Nonnull final ArticleId itemId) {
			return handleDefault(itemId);
		}
	}

	/**
	 * SearchableItemId implementations return themselves here.
	 */
	@Nonnull
	ItemId toItemId();


	@Nonnull
	<T> T accept(@Nonnull Visitor<T> searchableIdVisitor);

	/**
	 * Returns null when ItemId.parse gives null, including for null input, or when the parsed id
	 * is not a searchable kind.
	 */
	@CheckForNull
	static SearchableId parse(@Nullable final String clientId) {
		final ItemId itemId = ItemId.parse(clientId);
		if (itemId == null) {
			return null;
		}
		return fromItemId(itemId);
	}

	@CheckForNull
	static SearchableId fromItemId(@Nonnull final ItemId itemId) {
		// orNull turns an absent result into the null promised by @CheckForNull.
		return itemId.accept(ITEM_ID_TO_SEARCHABLE_ID_VISITOR).orNull();
	}

	/**
	 * A single shared instance, which holds no state of its own; like every interface field it is
	 * implicitly public static final.
	 */
	static ItemIdVisitor<Optional<SearchableId>> ITEM_ID_TO_SEARCHABLE_ID_VISITOR =
			new DefaultSearchableIdItemIdVisitor<Optional<SearchableId>>() {
				@Override
				public Optional<SearchableId> visitSearchableId(final SearchableId searchableId) {
					return Optional.of(searchableId);
				}

				@Override
				public Optional<SearchableId> visitDefault(final ItemId itemId) {
					return Optional.absent();
				}
			};

	/**
	 * For ids that are both an ItemId and a SearchableId, so converting back to an ItemId needs no
	 * new object.
	 */
	static interface SearchableItemId extends ItemId, SearchableId {
		@Override
		@Nonnull
		default ItemId toItemId() {
			return this;
		}
	}

	/**
	 * Overrides the ItemIdVisitor method for each searchable kind so that it reaches
	 * visitSearchableId; the kinds not overridden here keep the DefaultItemIdVisitor handling.
	 */
	static interface DefaultSearchableIdItemIdVisitor<T> extends DefaultItemIdVisitor<T> {

		@Nonnull
		T visitSearchableId(@Nonnull SearchableId searchableId);

		@Nonnull
		@Override
		default T visit(@Nonnull final EntityId entityId) {
			return visitSearchableId(entityId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final DriveDocumentId driveDocumentId) {
			return visitSearchableId(driveDocumentId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final ConversationId conversationId) {
			return visitSearchableId(conversationId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final ChatId chatId) {
			return visitSearchableId(chatId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final NewsPostId id) {
			return visitSearchableId(id);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final NewsChannelId id) {
			return visitSearchableId(id);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final ProfileId profileId) {
			// A ProfileId is passed on as its person id. A round trip through fromItemId therefore
			// gives back a PersonId, not the original ProfileId.
			return visitSearchableId(profileId.asPersonId());
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final WikiId wikiId) {
			return visitSearchableId(wikiId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final ChapterId chapterId) {
			return visitSearchableId(chapterId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final ArticleId articleId) {
			return visitSearchableId(articleId);
		}

		@Nonnull
		@Override
		default T visit(@Nonnull final WorkstreamMessageId workstreamMessageId) {
			return visitSearchableId(workstreamMessageId);
		}
	}
}
