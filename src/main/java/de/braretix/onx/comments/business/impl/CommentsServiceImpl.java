/*
 * Stores, reads, edits and deletes comments attached to parent items, with the comment rows kept
 * by CommentsDAO. Each write checks the caller's permission first, then changes the rows, then
 * tells the UpdateEventHandler that the parent changed, and finally posts a created, updated or
 * deleted event. Reads go from parents to comment ids to comment rows. Those rows are sorted by
 * INSERT_ORDER, paged, and enriched in one batch with person teasers and the caller's edit and
 * delete permissions. Calls with an empty id set return an empty result before reaching the DAO.
 */
package de.braretix.onx.comments.business.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.integration.persistence.CommentsDAO;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.events.CommentDeletedEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.events.CommentParentUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.QuillParseUtils;
import de.braretix.toolbox.clock.Clock;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores comments on items. Reading needs COMMENTS_READ on the parent, writing COMMENT_CREATE on
 * the parent, editing COMMENT_EDIT and deleting COMMENT_DELETE on the comment. The editor model of
 * a comment is its Quill delta, from which mentioned persons are read.
 */
@Service
@ParametersAreNonnullByDefault
public class CommentsServiceImpl implements CommentsService {

	/**
	 * The actions reported per comment in GenericComment.getPermissions.
	 */
	private static final ImmutableSet<StaticAction> COMMENT_CHECK_ACTIONS = ImmutableSet.of(
			StaticAction.COMMENT_EDIT,
			StaticAction.COMMENT_DELETE);

	/**
	 * SQL state of a value that does not fit its column (string data, right truncation).
	 */
	private static final String SQL_STATE_VALUE_TOO_LONG = "22001";

	/**
	 * Insert order: by posting date, comments of the same date by id.
	 */
	private static final Comparator<DBComment> INSERT_ORDER = Comparator
			.comparing(DBComment::getPostedAt, Comparator.nullsFirst(Comparator.<Date> naturalOrder()))
			.thenComparing(DBComment::getId, Comparator.nullsFirst(
					Comparator.comparingLong((CommentId id) -> id.getId())));

	/**
	 * Every comment read and write ends up in this DAO; the service adds permission checks,
	 * ordering and events around it.
	 */
	private final CommentsDAO _commentsDAO;
	private final ProfileTeaserService _profileTeaserService;
	private final JCEventBus _eventBus;
	private final DeletionService _deletionService;
	private final UpdateEventHandler _updateEventHandler;
	/**
	 * Supplies the posting date of new comments and the edit date of changed ones.
	 */
	private final Clock _clock;

	@Autowired
	public CommentsServiceImpl(final CommentsDAO commentsDAO, final ProfileTeaserService profileTeaserService,
			final JCEventBus eventBus, final DeletionService deletionService,
			final UpdateEventHandler updateEventHandler, final Clock clock) {
		_commentsDAO = commentsDAO;
		_profileTeaserService = profileTeaserService;
		_eventBus = eventBus;
		_deletionService = deletionService;
		_updateEventHandler = updateEventHandler;
		_clock = clock;
	}

	/**
	 * The parent is checked for COMMENT_CREATE before the row is built. The DAO's id is written
	 * back into the row so that the posted CommentCreatedEvent carries it, along with the persons
	 * mentioned in metadata, which is read as a Quill delta.
	 */
	@Override
	public CommentId addComment(final String text, @Nullable final String attachmentId, final ItemId parentId,
			@Nullable final String metadata, final AuthorizationCheckContextWithUserId authorizationContext)
			throws ValueTooLargeException {
		authorizationContext.check(parentId, StaticAction.COMMENT_CREATE);

		// The constructor receives the clock's current date, which INSERT_ORDER later sorts by as
		// getPostedAt.
		final DBComment comment = new DBComment(_clock.nowDate());
		comment.setAuthorId(authorizationContext.getUserId());
		comment.setParentId(parentId);
		comment.setText(text);
		comment.setCustomInfo(attachmentId);
		comment.setEditorModel(metadata);

		final CommentId commentId;
		try {
			commentId = _commentsDAO.addComment(comment);
		} catch (final DAOException e) {
			// The helper hands back a RuntimeException, so the original DAOException is unchecked
			// and is thrown here unchanged when it is not a too-long value.
			throw valueTooLargeOrRethrow(e);
		}
		// The id is set before any event is sent, because both listeners receive this row.
		comment.setId(commentId);

		_updateEventHandler.onChange(new CommentParentUpdateEvent(parentId));
		_eventBus.post(new CommentCreatedEvent(comment, mentionedPersons(metadata)));
		return commentId;
	}

	/**
	 * A value too long for its column becomes a ValueTooLargeException; every other failure is
	 * given back unchanged, for the caller to throw.
	 */
	@Nonnull
	private static RuntimeException valueTooLargeOrRethrow(final DAOException e) {
		// Walks the whole cause chain, starting with e itself. For example, a DAOException
		// wrapping an SQLException whose SQL state is 22001 gives a ValueTooLargeException, even
		// when that SQLException sits several causes deep.
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof SQLException && SQL_STATE_VALUE_TOO_LONG.equals(((SQLException) cause).getSQLState())) {
				return new ValueTooLargeException();
			}
		}
		return e;
	}

	/**
	 * Reads the mention profile ids from the Quill delta and maps each to its person id. The
	 * result is a set, so a person mentioned twice appears once.
	 */
	@Nonnull
	private static ImmutableSet<PersonId> mentionedPersons(@Nullable final String quillDelta) {
		return FluentIterable.from(QuillParseUtils.parseMentions(quillDelta))
				.transform(ProfileId.TO_PERSON_ID)
				.toSet();
	}

	/**
	 * A comment that no longer exists returns quietly, so deleting twice does not fail. The row is
	 * read before deletion so that the parent notification and the CommentDeletedEvent still have
	 * its data.
	 */
	@Override
	public void deleteComment(final CommentId commentId, final AuthorizationCheckContextWithUserId authorizationContext) {
		final DBComment comment = getDBCommentById(commentId);
		// Already gone: nothing to do.
		if (comment == null) {
			return;
		}
		authorizationContext.check(new CommentItem(comment), StaticAction.COMMENT_DELETE);

		// Everything that depends on the comment (likes, notifications, ...) is cascaded first,
		// then the comment row itself is removed in the same transaction.
		_deletionService.deleteInTransactionWithDeleteAction(commentId, authorizationContext.getUserId(),
				(status, deleteAction) -> {
					// Runs inside the DeletionService transaction, after its cascade, so the row
					// goes last.
					_commentsDAO.deleteComments(ImmutableSet.of(commentId));
					return Boolean.TRUE;
				});

		// The parent id comes from the row read before deletion, since the row is gone by now.
		_updateEventHandler.onChange(new CommentParentUpdateEvent(comment.getParentId()));
		_eventBus.post(new CommentDeletedEvent(comment));
	}

	/**
	 * A parent the DAO reports no count for yields 0, not null.
	 */
	@Override
	public Integer getCommentCount(final ItemId parentId) {
		final Integer count = getCommentsCounts(ImmutableSet.of(parentId)).get(parentId);
		return count != null ? count : Integer.valueOf(0);
	}

	/**
	 * An empty set returns an empty map without a DAO call.
	 */
	@Override
	public ImmutableMap<ItemId, Integer> getCommentsCounts(final Set<? extends ItemId> parentIds) {
		if (parentIds.isEmpty()) {
			return ImmutableMap.of();
		}
		return _commentsDAO.getCommentCounts(parentIds);
	}

	/**
	 * Unlike the bulk method, which silently leaves out parents the caller may not read, this
	 * checks COMMENTS_READ on the parent itself before reading.
	 */
	@Override
	public ListAndCount<GenericComment> getCommentsByParentId(final ItemId parentId, final int limit,
			final boolean newestFirst, final AuthorizationCheckContextWithLocale authorizationContext) {
		authorizationContext.check(parentId, StaticAction.COMMENTS_READ);
		final ListAndCount<GenericComment> comments =
				getCommentsByParentIds(ImmutableSet.of(parentId), limit, newestFirst, authorizationContext).get(parentId);
		// With no entry for the parent, the result is a count of 0 and an empty list.
		return comments != null ? comments : new ListAndCount<GenericComment>(0, ImmutableList.<GenericComment> of());
	}

	/**
	 * Each readable parent gets a ListAndCount whose count is the parent's total number of
	 * comments, while the list holds at most limit of them. For example, a parent with 12
	 * comments, limit 5 and newestFirst yields the last five in insert order, reversed, with a
	 * count of 12.
	 */
	@Override
	public ImmutableMap<ItemId, ListAndCount<GenericComment>> getCommentsByParentIds(
			final Set<? extends ItemId> parentIds, final int limit, final boolean newestFirst,
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// Comments of parents the user may not read are left out; those parents get no entry.
		final ImmutableSet<? extends ItemId> readableParents =
				authorizationContext.filterAllowedIds(parentIds, StaticAction.COMMENTS_READ);
		if (readableParents.isEmpty()) {
			return ImmutableMap.of();
		}
		final ImmutableListMultimap<ItemId, DBComment> commentsByParent = getDBCommentsByParents(readableParents);

		// The newest (or oldest) "limit" comments of every parent, kept in the asked order.
		final ImmutableMap.Builder<ItemId, List<DBComment>> selected = ImmutableMap.builder();
		final ImmutableSet.Builder<DBComment> allSelected = ImmutableSet.builder();
		for (final ItemId parentId : readableParents) {
			// A readable parent without comments gets an empty list here, so it still receives an
			// entry with a count of 0.
			final ImmutableList<DBComment> all = commentsByParent.get(parentId);
			final List<DBComment> ordered = newestFirst ? all.reverse() : all;
			// Clamps the page size to the range 0 to size. A limit of -1 gives an empty page, and
			// a limit of 50 on 3 comments gives all 3.
			final List<DBComment> page = ordered.subList(0, Math.max(0, Math.min(limit, ordered.size())));
			selected.put(parentId, page);
			// All pages are collected so that teasers and permissions are loaded in one batch for
			// every parent together.
			allSelected.addAll(page);
		}

		final ImmutableMap<CommentId, GenericComment> generic = toGenericComments(allSelected.build(), authorizationContext);

		final ImmutableMap.Builder<ItemId, ListAndCount<GenericComment>> result = ImmutableMap.builder();
		for (final Map.Entry<ItemId, List<DBComment>> entry : selected.build().entrySet()) {
			// A comment that has no converted entry is dropped from the list, while the count
			// stays the parent's full total.
			final List<GenericComment> list = FluentIterable.from(entry.getValue())
					.transform(c -> generic.get(c.getId()))
					.filter(Predicates.notNull())
					.toList();
			result.put(entry.getKey(), new ListAndCount<GenericComment>(
					commentsByParent.get(entry.getKey()).size(), list));
		}
		return result.build();
	}

	/**
	 * Adds author and editor teasers and the caller's permissions to the stored comments.
	 */
	@Nonnull
	private ImmutableMap<CommentId, GenericComment> toGenericComments(final Set<DBComment> comments,
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// An empty input skips both the teaser lookup and the permission lookup.
		if (comments.isEmpty()) {
			return ImmutableMap.of();
		}
		// Author and editor ids are gathered into one set so that every person teaser comes from a
		// single call.
		final Set<PersonId> personIds = Sets.newHashSet();
		for (final DBComment comment : comments) {
			if (comment.getAuthorId() != null) {
				personIds.add(comment.getAuthorId());
			}
			if (comment.getEditorId() != null) {
				personIds.add(comment.getEditorId());
			}
		}
		final ImmutableMap<PersonId, PersonTeaserModel> persons =
				_profileTeaserService.getPersonTeasersByIds(personIds, authorizationContext);
		// Permissions for all comments are asked in one call. The answer is keyed by
		// Optional<CommentId>, so lookups below wrap the id with Optional.of.
		final ImmutableSetMultimap<Optional<CommentId>, StaticAction> may = authorizationContext.may(
				FluentIterable.from(comments).transform(CommentItem::new), COMMENT_CHECK_ACTIONS);

		final ImmutableMap.Builder<CommentId, GenericComment> result = ImmutableMap.builder();
		for (final DBComment comment : comments) {
			// A person without a teaser in the answer leaves author or editor null in the
			// GenericComment.
			final PersonTeaserModel author = comment.getAuthorId() != null ? persons.get(comment.getAuthorId()) : null;
			final PersonTeaserModel editor = comment.getEditorId() != null ? persons.get(comment.getEditorId()) : null;
			// A comment with no allowed action gets an empty permission set.
			result.put(comment.getId(), new GenericComment(comment, author, editor,
					ImmutableSet.<Action> copyOf(may.get(Optional.of(comment.getId())))));
		}
		return result.build();
	}

	/**
	 * Returns null when the DAO has no row for the id.
	 */
	@Override
	@CheckForNull
	public DBComment getDBCommentById(final CommentId commentId) {
		return getDBCommentByIds(ImmutableSet.of(commentId)).get(commentId);
	}

	@Override
	public Map<CommentId, DBComment> getDBCommentByIds(final Set<CommentId> commentIds) {
		if (commentIds.isEmpty()) {
			return ImmutableMap.of();
		}
		return _commentsDAO.getDBCommentsByIds(commentIds);
	}

	/**
	 * Reads in two steps: the comment ids per parent, then the rows for all of those ids at once.
	 * Ids whose row is missing from the second answer are dropped. Parents without any ids get no
	 * key, and the multimap then returns an empty list for them.
	 */
	@Override
	public ImmutableListMultimap<ItemId, DBComment> getDBCommentsByParents(final Set<? extends ItemId> parentItems) {
		if (parentItems.isEmpty()) {
			return ImmutableListMultimap.of();
		}
		final ImmutableSetMultimap<ItemId, CommentId> ids = getCommentIdsByParentIds(parentItems);
		final Map<CommentId, DBComment> comments = getDBCommentByIds(ImmutableSet.copyOf(ids.values()));
		final ImmutableListMultimap.Builder<ItemId, DBComment> result = ImmutableListMultimap.builder();
		for (final ItemId parentId : ids.keySet()) {
			final List<DBComment> ofParent = FluentIterable.from(ids.get(parentId))
					.transform(comments::get)
					.filter(Predicates.notNull())
					.toList();
			// Sorts by posting date, then by id value, with null dates and ids first. For example,
			// two comments posted at the same time with ids 7 and 4 come out as 4, 7.
			result.putAll(parentId, Ordering.from(INSERT_ORDER).sortedCopy(ofParent));
		}
		return result.build();
	}

	@Override
	public ImmutableSetMultimap<ItemId, CommentId> getCommentIdsByParentIds(final Set<? extends ItemId> parentItems) {
		if (parentItems.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		return _commentsDAO.getCommentIdsByParentIds(parentItems);
	}

	/**
	 * Deletes the rows directly, without a permission check or the DeletionService. The
	 * CommentDeletedEvents are collected in the given DeletionContext rather than posted on the
	 * bus. Every given parent is notified whether or not a comment of it was deleted, and an empty
	 * commentIds set returns before any notification.
	 */
	@Override
	public void deleteDependentComments(final Set<CommentId> commentIds, final Set<? extends ItemId> parentIds,
			final DeletionContext deletionContext) {
		if (commentIds.isEmpty()) {
			return;
		}
		// Read before the rows go, so listeners learn which comment of which parent was removed.
		final Map<CommentId, DBComment> comments = getDBCommentByIds(commentIds);
		_commentsDAO.deleteComments(commentIds);
		for (final DBComment comment : comments.values()) {
			deletionContext.addServerEvent(new CommentDeletedEvent(comment));
		}
		for (final ItemId parentId : parentIds) {
			_updateEventHandler.onChange(new CommentParentUpdateEvent(parentId));
		}
	}

	/**
	 * The row is read before the update for the permission check and for the old mentions. It is
	 * read again afterwards, so the event carries the stored state. If that second read finds
	 * nothing, the parent is still notified but no CommentUpdatedEvent is posted.
	 */
	@Override
	public void editComment(final CommentId id, final String text, @Nullable final String editorModel,
			final AuthorizationCheckContextWithUserId authorizationContext) {
		final DBComment before = InvalidIdServiceException.check(getDBCommentById(id));
		authorizationContext.check(new CommentItem(before), StaticAction.COMMENT_EDIT);

		final PersonId editorId = authorizationContext.getUserId();
		final Date editDate = _clock.nowDate();
		_commentsDAO.setCommentText(id, text, editorModel, editorId, editDate);

		final DBComment after = getDBCommentById(id);
		_updateEventHandler.onChange(new CommentParentUpdateEvent(before.getParentId()));
		if (after != null) {
			// Only persons mentioned now but not in the previous version are new.
			final ImmutableSet<PersonId> added = ImmutableSet.copyOf(Sets.difference(
					mentionedPersons(after.getEditorModel()), mentionedPersons(before.getEditorModel())));
			_eventBus.post(new CommentUpdatedEvent(after, added));
		}
	}

	/**
	 * An unknown id returns null before any permission check. Otherwise COMMENTS_READ is checked
	 * on the comment's parent, not on the comment.
	 */
	@Override
	@CheckForNull
	public GenericComment getComment(final CommentId commentId, final AuthorizationCheckContextWithLocale apiCallContext) {
		final DBComment comment = getDBCommentById(commentId);
		if (comment == null) {
			return null;
		}
		apiCallContext.check(comment.getParentId(), StaticAction.COMMENTS_READ);
		return toGenericComments(ImmutableSet.of(comment), apiCallContext).get(commentId);
	}
}
