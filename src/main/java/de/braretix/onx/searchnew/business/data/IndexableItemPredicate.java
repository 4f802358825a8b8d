/*
 * Decides whether an item should be indexed by sending it through the searchable-item visitor, so
 * each item type answers with its own Boolean. Guava code uses `apply`, which rejects null before
 * visiting. Nine of the eleven type-specific visits accept unconditionally. Profiles pass only
 * while their person is not deleted, and workstream items pass only as published microblog
 * postings. Anything that reaches `visitNotSearchableItem` is rejected. The class holds no state,
 * so the single `INSTANCE` can be shared.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Predicate;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.container.shared.server.model.AbstractSearchableItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.Nullable;

final class IndexableItemPredicate extends AbstractSearchableItemVisitor<Boolean> implements Predicate<Item<?>> {

	static final IndexableItemPredicate INSTANCE = new IndexableItemPredicate();

	private IndexableItemPredicate() {
		// singleton
	}

	@Override
	public Boolean visit(final EntityItem item) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final DriveDocumentItem driveDocumentItem) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final ProfileItem item) {
		// A profile whose person is flagged deleted yields false, which keeps it out of the index.
		return !item.getPerson().isDeleted();
	}

	@Override
	public Boolean visit(final WorkstreamItem item) {
		// Both conditions must hold: a published message of any other type, or an unpublished
		// microblog posting, yields false. Because `&&` short-circuits, the message is only read
		// for microblog postings.
		return item.getType() == WorkstreamMessageType.MICROBLOG_POSTING && item.getMessage().isPublished();
	}

	@Override
	public Boolean visit(final ChatItem chat) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final WikiItem wikiItem) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final ChapterItem chapterItem) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final ArticleItem articleItem) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final PollItem pollItem) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final NewsPostItem newsPostItem) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean visit(final NewsChannelItem newsChannelItem) {
		return Boolean.TRUE;
	}

	@Override
	public boolean apply(@Nullable final Item<?> input) {
		// Null gives false without visiting. Otherwise `accept` dispatches to the `visit` overload
		// matching the item's runtime type, and the Boolean it returns becomes the predicate
		// result.
		return (input != null) && input.accept(this);
	}

	@Override
	protected Boolean visitNotSearchableItem(final Item<?> item) {
		// Fallback result for items the base visitor treats as not searchable; they are never
		// indexed.
		return Boolean.FALSE;
	}

}
