/*
 * Classifies a searchable id by visiting it. Drive document, wiki, chapter, article, news post,
 * news channel and chat ids answer false. Other id types fall to `handleDefault` and answer true.
 * `isFullIndexable` is the static entry point that callers use instead of visiting directly.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;

import javax.annotation.Nonnull;

public enum IsFullIndexable implements SearchableId.DefaultSearchableIdVisitor<Boolean> {
	/**
	 * The single enum constant acts as a stateless, shared visitor instance.
	 */
	INSTANCE;

	@Override
	public Boolean visit(final DriveDocumentId driveDocumentId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final WikiId wikiId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final ChapterId chapterId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final ArticleId articleId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final NewsPostId newsPostId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final NewsChannelId newsChannelId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final ChatId chatId) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean handleDefault(final SearchableId id) {
		// Fallback the default visitor uses for id types without an override in this enum, so any
		// such type counts as fully indexable.
		return Boolean.TRUE;
	}

	public static boolean isFullIndexable(@Nonnull final SearchableId input) {
		// Null input returns false instead of failing. `Boolean.TRUE.equals` also maps a null
		// visitor result to false.
		return input != null && Boolean.TRUE.equals(input.accept(INSTANCE));
	}

}
