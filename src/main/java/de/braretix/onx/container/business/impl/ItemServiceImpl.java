/*
 * Resolves item ids of many kinds to loaded items, and walks chains of item parents. A visitor
 * over ItemId maps each id class to one injected ItemHandler, and getHandler applies it. getByIds
 * groups the requested ids by ItemType, picks a handler from the first id of each group and merges
 * every handler's batch result into one map. Single-id lookups go through that batch path. The
 * root, parent-entity and item-and-parents methods keep loading an item's parent id until they
 * reach an item that has none. Apart from the injected handlers the service holds no state.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;

import de.braretix.onx.album.business.AlbumImageItemHandler;
import de.braretix.onx.album.business.AlbumItemHandler;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.chat.business.ChatItemHandler;
import de.braretix.onx.chat.business.OutgoingMessageItemHandler;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.comments.business.CommentsItemHandler;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.business.EntityItemHandler;
import de.braretix.onx.container.business.EntityVersionItemHandler;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.NewsPostItemHandler;
import de.braretix.onx.container.business.PseudoEntityItemHandler;
import de.braretix.onx.container.business.TenantItemHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.document.business.DocumentItemHandler;
import de.braretix.onx.document.business.DocumentVersionItemHandler;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.DriveShareItemHandler;
import de.braretix.onx.drive.business.DriveTempItemHandler;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.business.LinkItemHandler;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.message.business.ConversationItemHandler;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.multiwiki.business.MultiWikiItemHandler;
import de.braretix.onx.multiwiki.business.MultiWikiSectionItemHandler;
import de.braretix.onx.multiwiki.business.MultiWikiVersionItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.person.business.ProfileItemHandler;
import de.braretix.onx.person.business.StartpageItemHandler;
import de.braretix.onx.raweditor.business.RawEditorItemHandler;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.survey.business.SurveyItemHandler;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.tasks.authorization.TaskItemHandler;
import de.braretix.onx.tasks.authorization.TaskListItemHandler;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.videolink.business.VideolinkItemHandler;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.wiki.business.ArticleItemHandler;
import de.braretix.onx.wiki.business.ChapterItemHandler;
import de.braretix.onx.wiki.business.WikiItemHandler;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.wikieditor.business.WikiBackupItemHandler;
import de.braretix.onx.wikieditor.business.WikiEditorItemHandler;
import de.braretix.onx.wikieditor.business.WikiVersionHandler;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.business.FeedItemHandler;
import de.braretix.onx.workstream.business.WorkstreamMessageItemHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.polls.model.pollid.PollId;
import de.braretix.polls.model.pollid.item.PollItemHandler;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "itemService" )
public class ItemServiceImpl implements ItemService {

	/**
	 * Spring injects each handler field directly, and the fields are read only through
	 * _handlerVisitor, where each one is returned by one visit overload.
	 */
	@Autowired
	private AlbumItemHandler _albumItemHandler;

	@Autowired
	private CommentsItemHandler _commentsItemHandler;

	@Autowired
	private DocumentItemHandler _documentItemHandler;

	@Autowired
	private DocumentVersionItemHandler _documentVersionItemHandler;

	@Autowired
	private EntityItemHandler _entityItemHandler;

	@Autowired
	private AlbumImageItemHandler _albumImageItemHandler;

	@Autowired
	private NewsPostItemHandler _newsPostItemHandler;

	/**
	 * Declared as the implementation class from this package rather than an interface; the visitor
	 * returns it for NewsChannelId.
	 */
	@Autowired
	private NewsChannelItemHandlerImpl _newsChannelItemHandler;

	@Autowired
	private ProfileItemHandler _profileItemHandler;

	@Autowired
	private RawEditorItemHandler _rawEditorItemHandler;

	@Autowired
	private StartpageItemHandler _startpageItemHandler;

	@Autowired
	private SurveyItemHandler _surveyItemHandler;

	@Autowired
	private VideolinkItemHandler _videolinkItemHandler;

	@Autowired
	private WikiBackupItemHandler _wikiBackupItemHandler;

	@Autowired
	private WikiEditorItemHandler _wikiEditorItemHandler;

	@Autowired
	private WikiVersionHandler _wikiVersionHandler;

	@Autowired
	private WorkstreamMessageItemHandler _workstreamMessageItemHandler;

	@Autowired
	private MultiWikiItemHandler _multiWikiHandler;

	@Autowired
	private MultiWikiVersionItemHandler _multiWikiVersionHandler;

	@Autowired
	private MultiWikiSectionItemHandler _multiWikiSectionHandler;

	@Autowired
	private EntityVersionItemHandler _entityVersionItemHandler;

	@Autowired
	private LinkItemHandler _linkItemHandler;

	@Autowired
	private ChatItemHandler _chatItemHandler;

	@Autowired
	private ConversationItemHandler _conversationItemHandler;

	/**
	 * Returned for ChatMessageId ids, not for ConversationId or ChatId.
	 */
	@Autowired
	private OutgoingMessageItemHandler _outgoingMessageItemHandler;

	@Autowired
	private PseudoEntityItemHandler _pseudoEntityItemHandler;

	@Autowired
	private DriveDocumentItemHandler _driveDocumentItemHandler;

	@Autowired
	private TaskItemHandler _taskItemHandler;

	@Autowired
	private TaskListItemHandler _taskListItemHandler;

	@Autowired
	private DriveShareItemHandler _driveShareItemHandler;

	@Autowired
	private FeedItemHandler _feedItemHandler;

	/**
	 * Returned for DriveTempId ids.
	 */
	@Autowired
	private DriveTempItemHandler _tempItemHandler;

	@Autowired
	private TenantItemHandler _tenantItemHandler;

	@Autowired
	private WikiItemHandler _wikiItemHandler;

	@Autowired
	private ChapterItemHandler _chapterItemHandler;

	@Autowired
	private ArticleItemHandler _articleItemHandler;

	@Autowired
	private PollItemHandler _pollItemHandler;

	/**
	 * Maps each ItemId subclass to its handler by double dispatch: id.accept calls the visit
	 * overload for the id's runtime class. The anonymous class reads the enclosing instance's
	 * fields when a visit runs, not when the visitor is built, so it sees the handlers Spring
	 * injects after construction.
	 */
	private final ItemIdVisitor<ItemHandler<?, ?>> _handlerVisitor = new ItemIdVisitor<ItemHandler<?, ?>>( ) {

		@Override
		public EntityItemHandler visit( final EntityId entityId ) {
			return _entityItemHandler;
		}

		@Override
		public DocumentItemHandler visit( final DocumentId documentId ) {
			return _documentItemHandler;
		}

		@Override
		public DocumentVersionItemHandler visit( final DocumentVersionId documentVersionId ) {
			return _documentVersionItemHandler;
		}

		@Override
		public AlbumItemHandler visit( final AlbumId albumId ) {
			return _albumItemHandler;
		}

		@Override
		public AlbumImageItemHandler visit( final AlbumImageId albumImageId ) {
			return _albumImageItemHandler;
		}

		@Override
		public WikiEditorItemHandler visit( final WikiEditorId wikiEditorId ) {
			return _wikiEditorItemHandler;
		}

		@Override
		public WikiVersionHandler visit( final WikiVersionId wikiVersionId ) {
			return _wikiVersionHandler;
		}

		@Override
		public WikiBackupItemHandler visit( final WikiBackupId wikiBackupId ) {
			return _wikiBackupItemHandler;
		}

		@Override
		public CommentsItemHandler visit( final CommentId commentId ) {
			return _commentsItemHandler;
		}

		@Override
		public SurveyItemHandler visit( final SurveyId surveyId ) {
			return _surveyItemHandler;
		}

		@Override
		public ProfileItemHandler visit( final ProfileId profileId ) {
			return _profileItemHandler;
		}

		@Override
		public StartpageItemHandler visit( final StartpageId startPageId ) {
			return _startpageItemHandler;
		}

		// Some overloads declare the wildcard ItemHandler<?, ?> return type and others a concrete
		// handler type; both fit the visitor's result type, so getHandler treats them alike.
		@Override
		public ItemHandler< ?, ? > visit( final FeedId feedId ) {
			return _feedItemHandler;
		}

		@Override
		public VideolinkItemHandler visit( final VideolinkId videolinkId ) {
			return _videolinkItemHandler;
		}

		@Override
		public WorkstreamMessageItemHandler visit( final WorkstreamMessageId workstreamMessageId ) {
			return _workstreamMessageItemHandler;
		}

		@Override
		public RawEditorItemHandler visit( final RawEditorId rawEditorId ) {
			return _rawEditorItemHandler;
		}

		@Override
		public MultiWikiItemHandler visit( final MultiWikiId multiWikiId ) {
			return _multiWikiHandler;
		}

		@Override
		public MultiWikiVersionItemHandler visit( final MultiWikiVersionId multiWikiVersionId ) {
			return _multiWikiVersionHandler;
		}

		@Override
		public MultiWikiSectionItemHandler visit( final MultiWikiVersionSectionId multiWikiVersionSectionId ) {
			return _multiWikiSectionHandler;
		}

		@Override
		public EntityVersionItemHandler visit( final EntityVersionId entityVersionId ) {
			return _entityVersionItemHandler;
		}

		@Override
		public LinkItemHandler visit( final LinkId linkId ) {
			return _linkItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final ConversationId conversationId ) {
			return _conversationItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final ChatId chatId ) {
			return _chatItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final ChatMessageId chatMessageId ) {
			return _outgoingMessageItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final PseudoEntityItemId entityId ) {
			return _pseudoEntityItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final DriveDocumentId driveDocumentId ) {
			return _driveDocumentItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final DriveTempId driveTempId ) {
			return _tempItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final TaskId taskId ) {
			return _taskItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final TaskListId taskListId ) {
			return _taskListItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final DriveShareId driveShareId ) {
			return _driveShareItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final TenantId tenantId ) {
			return _tenantItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final WikiId wikiId ) {
			return _wikiItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final ChapterId chapterId ) {
			return _chapterItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final ArticleId articleId ) {
			return _articleItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final PollId pollId ) {
			return _pollItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final NewsPostId newsPostId ) {
			return _newsPostItemHandler;
		}

		@Override
		public ItemHandler< ?, ? > visit( final NewsChannelId newsPostId ) {
			return _newsChannelItemHandler;
		}
	};

	/**
	 * Chooses the handler by letting id accept the visitor. The visitor is passed as a raw type so
	 * its result can be cast to a handler typed to T, which lets callers hand that handler a set
	 * of T ids.
	 */
	@Nonnull
	private < T extends ItemId > ItemHandler< T, ? extends Item< T > > getHandler( @Nonnull final T id ) {
		// the unchecked cast cannot check at compile time that this is type-safe. But it is type-safe as it is a
		// visitor which is made in such a way that for each ItemId type a different ItemHandler class is returned.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final ItemHandler< T, ? extends Item< T > > cast = (ItemHandler< T, ? extends Item< T > >) id.accept( (ItemIdVisitor)this._handlerVisitor );
		return cast;
	}

	/**
	 * getById returns null when no handler returned an entry for id; that value goes with the id
	 * to InvalidIDException.check, and its result is returned.
	 */
	@Override
	public Item< ? > getByIdNonNull( final ItemId id ) throws InvalidIDException {
		return InvalidIDException.check( id, getById( id ) );
	}

	/**
	 * Runs the batch lookup with a one-element set and reads the entry back; ImmutableMap.get
	 * gives null when the handler returned nothing for id. A null id fails in ImmutableSet.of
	 * before any lookup.
	 */
	@Override
	public Item< ? > getById( final ItemId id ) {
		return getByIds( ImmutableSet.of( id ) ).get( id );
	}

	/**
	 * Null ids are dropped, and duplicates collapse because the grouping is a set multimap keyed
	 * by ItemType. Example: three ids, two sharing one ItemType and one with another, form two
	 * groups, so two handler getByIds calls run. An empty or all-null input returns an empty map
	 * without calling any handler.
	 */
	@Override
	public < I extends ItemId > ImmutableMap< I, Item< ? extends I > > getByIds( final Iterable< ? extends I > itemIds ) {
		final ImmutableSetMultimap< ItemType, I > byType = Streams.stream( itemIds )
				.filter( Objects::nonNull )
				.collect( ImmutableSetMultimap.toImmutableSetMultimap( ItemId::getType, Function.identity( ) ) );

		final ImmutableMap.Builder< I, Item< ? extends I > > result = ImmutableMap.builder( );

		// Only the first id of a group selects the handler, so every id of one ItemType must
		// dispatch to the same handler. Ids that a handler leaves out of its map are simply absent
		// from the result.
		for ( final Map.Entry< ItemType, Collection< I > > entry : byType.asMap( ).entrySet( ) ) {
			final ImmutableSet< I > ids = ImmutableSet.copyOf( entry.getValue( ) );
			if ( !ids.isEmpty( ) ) {
				// unchecked cast: the handler chosen for an ItemId type returns items matching that type
				@SuppressWarnings("unchecked" )
				final ItemHandler< I, Item< I > > handler = (ItemHandler< I, Item< I > >) getHandler(
						Iterables.get( ids, 0 ) );

				// Each id sits in exactly one ItemType group, so the merged maps carry each key at
				// most once as long as handlers return only requested ids.
				// ImmutableMap.Builder.build fails on duplicate keys.
				result.putAll( handler.getByIds( ids ) );
			}
		}

		return result.build( );
	}

	/**
	 * Walks to the root item and returns its entity only when the root is an EntityItem; any other
	 * root yields null.
	 */
	@Override
	public DBEntity getParentEntity( final Item< ? > item ) throws InvalidIDException {
		final Item< ? > root = getRootItem( item );
		if ( root instanceof EntityItem ) {
			return ( (EntityItem)root ).getEntity( );
		}
		return null;
	}

	/**
	 * Loads the item through getByIdNonNull first, so an unknown id takes that path before any
	 * walk up the parents.
	 */
	@Override
	public DBEntity getParentEntity( final ItemId itemId ) throws InvalidIDException {
		return getParentEntity( getByIdNonNull( itemId ) );
	}

	@Override
	public Item< ? > getRootItem( final ItemId itemId ) throws InvalidIDException {
		return getRootItem( getByIdNonNull( itemId ) );
	}

	/**
	 * Recursive walk: each step loads the parent by id, one lookup per level, until it reaches an
	 * item whose parent id is null and returns that item. An item without a parent is its own
	 * root. The parent chain must end, and the depth of recursion equals the chain length. A
	 * parent id that resolves to nothing goes through getByIdNonNull.
	 */
	@Override
	public Item< ? > getRootItem( final Item< ? > item ) throws InvalidIDException {
		final ItemId parentId = item.getParentId( );
		return parentId != null ? getRootItem( getByIdNonNull( parentId ) ) : item;
	}

	/**
	 * Starts the accumulation with an empty builder. The list holds the item first, then each
	 * ancestor up to the root.
	 */
	@Override
	public ImmutableList< Item< ? > > getItemAndParents( final ItemId id ) throws InvalidIDException {
		return getItemAndParents( ImmutableList.< Item< ? > > builder( ), id );
	}

	/**
	 * Adds the loaded item before recursing on its parent, so the order runs from child to root.
	 * For example, an item A whose parent is B, where B has no parent, gives [A, B]. The shared
	 * builder is built only once, at the root.
	 */
	@Nonnull
	private ImmutableList< Item< ? > > getItemAndParents(
			@Nonnull final ImmutableList.Builder< Item< ? > > result,
			@Nonnull final ItemId id ) throws InvalidIDException {

		final Item< ? > item = getByIdNonNull( id );
		result.add( item );
		final ItemId parentId = item.getParentId( );
		return parentId != null ? getItemAndParents( result, parentId ) : result.build( );
	}

	/**
	 * Same root walk as getParentEntity, but it returns the id of the root EntityItem instead of
	 * its entity, or null for any other root.
	 */
	@Override
	public EntityId getParentEntityId( final Item< ? > item ) throws InvalidIDException {
		final Item< ? > root = getRootItem( item );
		if ( root instanceof EntityItem ) {
			return ( (EntityItem)root ).getId( );
		}
		return null;
	}

	@Override
	public EntityId getParentEntityId( final ItemId itemId ) throws InvalidIDException {
		return getParentEntityId( getByIdNonNull( itemId ) );
	}
}
