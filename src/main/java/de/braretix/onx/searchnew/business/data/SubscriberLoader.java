/*
 * Builds the list of search strings for the persons linked to an item and adds it to the
 * subscriber-ids field. Those persons are the authors, the direct subscribers and the comment
 * authors. Entities, workstream items and drive documents share one builder. Only workstream items
 * pass an explicit author: the author of their message. All other items get an empty list.
 * `collectIds` registers every item id for the direct-subscriber lookup and lets `CommentVisitor`
 * register the ids it needs for comments.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Gets the authors, direct subscribers and comment authors of an item.
 */
final class SubscriberLoader extends AbstractItemBasedSolrDataLoader<List<String>>
{
	/**
	 * The field is typed as the `SolrDataLoader` interface, so users of `INSTANCE` see only the
	 * two interface methods.
	 */
	static final SolrDataLoader INSTANCE = new SubscriberLoader();

	private SubscriberLoader()
	{
		// hide
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final List<String> value)
	{
		doc.addField(CommonSearchFields.SUBSCRIBER_IDS, value);
	}

	@Override
	protected List<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final EntityItem item)
	{
		// Entities have no explicit author here, so only comment authors and direct subscribers
		// count.
		return buildAuthorsSubscribersAndCommentAuthors(preloadedData, ImmutableSet.<PersonId> of(), item);
	}

	@Override
	protected List<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final WorkstreamItem item)
	{
		return buildAuthorsSubscribersAndCommentAuthors(
			preloadedData,
			ImmutableSet.of(item.getMessage().getAuthorId().asPersonId()),
			item);
	}

	@Override
	protected List<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final DriveDocumentItem item)
	{
		return buildAuthorsSubscribersAndCommentAuthors(preloadedData, ImmutableSet.<PersonId> of(), item);
	}

	@Override
	protected boolean indexDriveAllowed()
	{
		return true;
	}

	@Override
	protected List<String> visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		return ImmutableList.of();
	}

	/**
	 * Retrieves all comments of an item and builds the authors, the direct subscribers and
	 * all comment authors.
	 * 
	 * @param preloadedData
	 *        the {@link SearchDataServiceImpl.SearchPreloadedData}
	 * @param authors
	 *        the authors to add to the list
	 * @param item
	 *        the source item
	 * @return a {@link List} of the unique authors, subscribers and commentators of the item
	 */
	@Nonnull
	private ImmutableList<String> buildAuthorsSubscribersAndCommentAuthors(
		@Nonnull
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		@Nonnull
		final Iterable<PersonId> authors,
		@Nonnull
		final Item<?> item)
	{
		final ItemId itemId = item.getId();
		// The item accepts the preloaded comment visitor, which supplies that item's comments.
		final Collection<DBComment> comments = item.accept(preloadedData._commentVisitor);
		// Comment authors come first, then explicit authors, then direct subscribers. Nulls are
		// removed, and `toSet` drops duplicates while keeping first-seen order. For example,
		// comment authors P1, P2, P1 and one null, with author P3 and subscriber P2, give [P1, P2,
		// P3] as search strings.
		return FluentIterable.from(comments)
			.transform(DBComment.GET_AUTHOR_ID)
			.append(authors)
			.append(preloadedData._directSubscribers.get(itemId))
			.filter(Predicates.notNull())
			.transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING)
			.toSet()
			.asList();
	}

	@Override
	public void collectIds(
		final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
		final ItemsAndRootParents ids)
	{
		// All item ids are registered because every supported branch looks up direct subscribers
		// by item id.
		idsCollector._directSubscribersItemIds.addAll(ids.itemIds());
		CommentVisitor.collectIds(idsCollector, ids);
	}

}
