/*
 * Serves the workstream: it reads feeds of messages for items, converts stored DBWorkstreamMessage
 * rows into WorkstreamMessage models, and creates, edits, pins, schedules, publishes and deletes
 * microblog postings. Reads go from a public entry point through an authorization check and
 * verifyWorkstreamModuleEnabled into getStreamInternal. That method narrows the filter with
 * getFilterForAppFeed, queries WorkstreamDataService and hands the rows to getMessages, which
 * bulk-loads persons, origin entities and permissions and lets each type's handler convert its
 * rows. Writes save rows through WorkstreamDataService or WorkstreamDAO, process attachments with
 * AttachmentSavingVisitor and announce results as events on the event bus. Scheduled postings stay
 * unpublished until publishScheduledPosts publishes them in one transaction and posts a published
 * event for each.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.QuillParseUtils;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamFilterConfValidator;
import de.braretix.onx.workstream.business.WorkstreamHandlerForTypeService;
import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.business.WorkstreamMessageVisibilityPublisher;
import de.braretix.onx.workstream.business.WorkstreamScheduleService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.business.event.MicroblogAttachmentDeletedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingSavedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.onx.workstream.business.model.WorkstreamMessagePublishedStateFilter;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.MultiWorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.PinnedWorkstream;
import de.braretix.onx.workstream.shared.model.StringForMessageVisitor;
import de.braretix.onx.workstream.shared.model.Workstream;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamModuleData;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.messages.ActivityWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.MessagesAndCount;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.PollService;
import de.braretix.polls.model.Poll;
import de.braretix.polls.model.PollCreateModel;
import de.braretix.polls.model.pollid.PollId;
import de.braretix.polls.model.pollid.item.PollItem;
import de.braretix.toolbox.clock.Clock;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service("workstreamService")
public class WorkstreamServiceImpl
        implements
        ServerEventHandler,
        WorkstreamService {
    
    private static final Logger LOG = LoggerFactory.getLogger(WorkstreamServiceImpl.class);
    
    /**
     * Actions checked in one bulk call for every message getMessages converts. The resulting
     * per-message permission multimap goes to each type handler, so a model can carry what the
     * user may do with it (delete, edit, comment, pin) without a separate check per message.
     */
    private static final ImmutableSet<StaticAction> MESSAGE_CHECK_ACTIONS = ImmutableSet.of(StaticAction.WORKSTREAM_DELETE, StaticAction.WORKSTREAM_EDIT,
            StaticAction.COMMENT_CREATE, StaticAction.WORKSTREAM_PIN);
    
    @Autowired
    private WorkstreamDataService _workstreamDataService;
    
    @Autowired
    private WorkstreamHandlerForTypeService _handlerForTypeService;
    
    @Autowired
    private Settings _settings;
    
    @Autowired
    private PersonService _personService;
    
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    
    @Autowired
    private I18nService _i18nService;
    
    @Autowired
    private EntityService _entityService;
    
    @Autowired
    private JCEventBus _eventBus;
    
    @Autowired
    private ConfigService _configService;
    
    @Autowired
    private DeletionService _deletionService;
    
    @Autowired
    private AlbumService _albumService;
    
    @Autowired
    private VideolinkService _videolinkService;
    
    @Autowired
    private TransactionHelper _transactionHelper;
    
    @Autowired
    private LinkService _linkService;
    
    /**
     * Passed into every AttachmentSavingVisitor built here, for creates, activity messages and
     * edits alike.
     */
    @Autowired
    private DriveDocumentAttachmentCreator _driveAttachmentCreator;
    
    /**
     * Used only by deleteDocuments, when an edit removes drive documents.
     */
    @Autowired
    private DriveInternalApiConnector _driveInternalApiConnector;
    
    /**
     * Source of the current time for create, publish, pin, hide and edit stamps, for the
     * aggregation window and for the past-date check.
     */
    @Autowired
    private Clock _clock;
    
    @Autowired
    private WorkstreamScheduleService _scheduleService;
    
    @Autowired
    private EntityTypeAppMappingService _entityTypeAppMappingService;
    
    @Autowired
    private WorkstreamMessageVisibilityPublisher _workstreamMessageVisibilityPublisher;
    
    @Autowired
    private PollService _pollService;
    
    /**
     * Used directly, alongside WorkstreamDataService, to append a poll as an attachment row and to
     * read a message's current attachments during an edit.
     */
    @Autowired
    private WorkstreamDAO _workstreamDAO;
    
    /**
     * Merges a new activity message into the latest stored entry with the same origin and type,
     * when that type's handler allows it. The old entry must be recent: with a 10 minute limit, an
     * entry created at 12:00 still merges at 12:08 but not at 12:15, because 12:10 is before
     * 12:15. Author and type must also match. On success the old row is deleted, its delete
     * callback is run at once, and the merged message is returned to be saved in its place. In
     * every other case newEntry comes back unchanged.
     */
    @Nonnull
    private WorkstreamMessage aggregate(@Nonnull WorkstreamMessage newEntry, @Nonnull AuthorizationCheckContextWithLocale authorizationContext) {
        final WorkstreamMessageHandler<WorkstreamMessage> handler = getHandler(newEntry);
        if (!handler.isAggregatePossible()) {
            return newEntry;
        }
        final WorkstreamMessageType newType = newEntry.getType();
        // The stored entry is converted with the caller's context like any read, so if conversion
        // drops it (null, or a failed conversion) there is nothing to merge with.
        final WorkstreamMessage oldEntry = fillAndConvert(_workstreamDataService.getEntryByOriginAndType(newEntry.getOriginId(),
                newType), authorizationContext);
        if (oldEntry == null) {
            return newEntry;
        }
        if (new DateTime(oldEntry.getCreatedAt()).plus(_settings.getWorkstreamAggregateTimeLimit()).isBefore(_clock.now())) {
            return newEntry;
        }
        final PersonId oldAuthorId = oldEntry.getAuthorId();
        final WorkstreamMessageType oldType = oldEntry.getType();
        // Type equality repeats the query criterion; the author check keeps one person's activity
        // from being folded into another person's entry.
        if ((Objects.equal(oldAuthorId, newEntry.getAuthorId()) && Objects.equal(oldType, newType))) {
            final WorkstreamMessage aggregatedEntry = handler.aggregate(oldEntry, newEntry);
            // A handler may still refuse a particular pair by returning null. The old entry then
            // stays and the new one is saved separately.
            if (aggregatedEntry != null) {
                final DeleteTransactionCallback callback = _workstreamDataService.deleteEntriesByIds(ImmutableSet.of(oldEntry.getId()));
                // The callback is run here, not after a later commit, so its after-commit work is
                // done before the merged message is saved.
                callback.afterCommit();
                return aggregatedEntry;
            }
            return newEntry;
        }
        return newEntry;
    }
    
    /**
     * Looks up the handler by message type alone; used where no message instance exists, such as
     * when iterating over all types.
     */
    @Nonnull
    private WorkstreamMessageHandler<?> getHandler(@Nonnull WorkstreamMessageType type) {
        return _handlerForTypeService.getHandler(type);
    }
    
    /**
     * Unchecked cast to the message's own class. It holds as long as the handler registered for a
     * type handles messages of the class that reports that type.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    private <W extends WorkstreamMessage> WorkstreamMessageHandler<W> getHandler(@Nonnull W message) {
        return (WorkstreamMessageHandler<W>) _handlerForTypeService.getHandler(message.getType());
    }
    
    /**
     * Creating entities of any component type leaves workstream data untouched.
     */
    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities, final ServerEventCollector eventCollector) {
        // do nothing
    }
    
    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(final Set<? extends ItemId> originIds) {
        return _workstreamDataService.getWorkstreamMessageIdsByOrigins(originIds);
    }
    
    /**
     * Asks the handler of every message type which attribute key/value pairs refer to the given
     * items, and finds all messages that hold any of them in one query. For example, a pair key k
     * with value v from the MICROBLOG_POSTING handler becomes the triple (MICROBLOG_POSTING, k, v)
     * in the lookup set.
     */
    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByAttributes(final Set<? extends ItemId> itemIds) {
        final ImmutableSet.Builder<WorkstreamTypeAttributeValue> attributes = ImmutableSet.builder();
        
        for (final WorkstreamMessageType type : WorkstreamMessageType.values()) {
            for (final Map.Entry<String, String> entry : getHandler(type).attributesToDelete(itemIds).entries()) {
                attributes.add(new WorkstreamTypeAttributeValue(type, entry.getKey(), entry.getValue()));
            }
        }
        
        return _workstreamDataService.getMessagesByAttributes(attributes.build());
    }
    
    /**
     * Ignores the authorization context and the component type; the module data only records the
     * parent entity's id.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity, final ComponentType componentType) {
        return getModuleData(entity);
    }
    
    @Nonnull
    private ModuleData getModuleData(@Nonnull final Item<? extends GlobalId> parentItem) {
        return new WorkstreamModuleData(parentItem.getId());
    }
    
    /**
     * Adds a system-generated activity message. Message types blocked by configuration are dropped
     * and null is returned without saving; each configured filter type is expanded into its
     * message types before the match. Otherwise the message may be merged with a recent one by
     * aggregate, converted to a DB row and saved. Its attachments are processed under the original
     * message's author and origin.
     */
    @Override
    public WorkstreamMessageId addMessageToStream(final ActivityWorkstreamMessage message, final AuthorizationCheckContextWithLocale authorizationContext) {
        final WorkstreamMessageType type = message.getType();
        if (FluentIterable.from(_configService.getPreventActivityMessageTypes()).transformAndConcat(WorkstreamFilterMessageType.GET_MESSAGE_TYPES)
                .firstMatch(Predicates.equalTo(type)).isPresent()) {
            return null;
        }
        
        // aggregate may return a different message than the one passed in, so the row and the
        // attachments below come from its result.
        final WorkstreamMessage aggregatedMessage = aggregate(message, authorizationContext);
        DBWorkstreamMessage dbAggregatedMessage = aggregatedMessage.accept(DBWorkstreamMessageCreator.INSTANCE);
        // The attachment processor is built from the unaggregated message, while the attachments
        // come from the aggregated one. No cover picture is set for activity messages.
        return _workstreamDataService.saveEntry(dbAggregatedMessage, aggregatedMessage.getAttachments(), null,
                getAttachmentProcessorForMessage(message));
    }
    
    /**
     * Public read of published messages. Unlike getWorkstream it runs no WORKSTREAM_READ check and
     * no module check itself.
     */
    @Override
    public MessagesAndCount getStream(final ItemId itemId, final boolean pinned, final Date offset, final int max, final WorkstreamFilterModel filter,
            final Date maxAge, final SearchAuthorizationCheckContext authContext) {
        
        return getStreamInternal(itemId, WorkstreamMessagePublishedStateFilter.PUBLISHED, pinned, offset, max, filter, maxAge, authContext);
    }
    
    /**
     * Shared read path. It validates the filter for the item's type first, so an invalid filter
     * fails before any query, then narrows the filter for app feeds, loads up to max rows with the
     * user's id and static roles, and converts them. The returned count is the number of DB rows.
     * That number can exceed the number of converted messages when some fail conversion, and
     * getWorkstreamInternal pages on the count.
     */
    @Nonnull
    private MessagesAndCount getStreamInternal(@Nonnull final ItemId itemId, @Nonnull final WorkstreamMessagePublishedStateFilter publishedStateFilter,
            @Nullable final Boolean pinned, @Nullable final Date offset, final int max, @Nonnull WorkstreamFilterModel filter,
            @Nullable final Date maxAge, @Nonnull final SearchAuthorizationCheckContext authContext) {
        
        // validate filter
        WorkstreamFilterConfValidator.INSTANCE.checkWorkstreamFilterIsValid(itemId.getType(), filter);
        
        // Reassigning the parameter is what makes the app-feed origin restriction apply to the
        // query below.
        filter = getFilterForAppFeed(itemId, filter);
        
        final List<DBWorkstreamMessage> workstream = _workstreamDataService.getWorkstream(itemId, publishedStateFilter, pinned, offset, maxAge, max,
                filter, authContext.getUserId(), authContext.getStaticUserRolesForSearchQuery(), ImmutableSet.of());
        
        return new MessagesAndCount(getMessages(workstream, authContext), workstream.size());
    }
    
    /**
     * Returns the modify date of the first row of a one-row query with the item's default filter,
     * or null when the item has no visible published message.
     */
    @Override
    public DateTime getNewestMessageDateForUser(final Item<? extends ItemId> item, @Nonnull final SearchAuthorizationCheckContext authCtx) {
        DBWorkstreamMessage result = getNewestMessage(item, authCtx);
        return result != null ? new DateTime(result.getModifyDate()) : null;
    }
    
    @CheckForNull
    private DBWorkstreamMessage getNewestMessage(@Nonnull final Item<? extends ItemId> item, @Nonnull final SearchAuthorizationCheckContext authCtx) {
        WorkstreamFilterModel filter = _configService.getDefaultWorkstreamFilter(item);
        ItemId itemId = item.getId();
        filter = getFilterForAppFeed(itemId, filter);
        final List<DBWorkstreamMessage> resultList = _workstreamDataService.getWorkstream(itemId,
                WorkstreamMessagePublishedStateFilter.PUBLISHED, null, null, null, 1, filter, authCtx.getUserId(), authCtx.getStaticUserRolesForSearchQuery(),
                ImmutableSet.of());
        return Iterables.getFirst(resultList, null);
    }
    
    /**
     * Null means no limit was given and falls back to DEFAULT_WORKSTREAM_OBJECT_COUNT; any other
     * value, 0 included, is used as is.
     */
    private int getMaxOrDefaultLimit(final Integer max) {
        if (max == null) {
            return DEFAULT_WORKSTREAM_OBJECT_COUNT;
        }
        return max.intValue();
    }
    
    /**
     * Reads a page for the web view. The filter is looked up by id among the item's configured
     * filters, and that filter list is passed on so it is not loaded a second time. With
     * showAllEntries TRUE no pinned criterion is sent. Otherwise, for item types that show a
     * pinned section, FALSE is sent as the pinned criterion, the opposite of the TRUE that
     * getPinnedWorkstream uses for that section.
     */
    @Override
    public Workstream getWorkstream(final Item<? extends ItemId> item, final Date offset, final int max, final WorkstreamFilterId filterId,
            final Boolean showAllEntries, final SearchAuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticAction.WORKSTREAM_READ);
        verifyWorkstreamModuleEnabled(item.getId(), authorizationContext);
        final int limit = getMaxOrDefaultLimit(max);
        final WorkstreamFilterListModel filters = _configService.getWorkstreamFilters(item);
        final WorkstreamFilterModel filter = WorkstreamFilterModel.getByIdOrDefault(filterId, filters);
        if (Boolean.TRUE.equals(showAllEntries)) {
            return getWorkstreamInternal(item, WorkstreamMessagePublishedStateFilter.PUBLISHED, null, offset, limit, filter, filters, authorizationContext);
        }
        final Boolean showPinnedEntries = isShowPinnedWorkstream(item) ? Boolean.FALSE : null;
        return getWorkstreamInternal(item, WorkstreamMessagePublishedStateFilter.PUBLISHED, showPinnedEntries, offset, limit, filter, filters, authorizationContext);
    }
    
    /**
     * Mobile read. It builds a fixed MOBILE_FEED filter for microblog postings only, over direct
     * subscriptions for a feed and over the item itself for anything else, with an empty origin
     * set before getFilterForAppFeed runs. With includePinnedPosts false, FALSE is sent as the
     * pinned criterion; with true, none is sent.
     */
    @Override
    public Workstream getWorkstreamForMobile(final Item<? extends ItemId> item, final Date offset, final int max, final boolean includePinnedPosts,
            final SearchAuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticAction.WORKSTREAM_READ);
        verifyWorkstreamModuleEnabled(item.getId(), authorizationContext);
        final int limit = getMaxOrDefaultLimit(max);
        final WorkstreamFilterContext filterContext = (item.getId().getType() == ItemType.FEED) ? WorkstreamFilterContext.DIRECT_SUBSCRIPTIONS : WorkstreamFilterContext.HERE;
        final WorkstreamFilterModel filter = new WorkstreamFilterModel(new WorkstreamFilterId("MOBILE_FEED"),
                filterContext, ImmutableSet.<String> of(), ImmutableSet.of(MultiWorkstreamFilterMessageType.MICROBLOG), limit);
        return getWorkstreamInternal(item, WorkstreamMessagePublishedStateFilter.PUBLISHED, includePinnedPosts ? null : Boolean.FALSE, offset, limit, filter,
                null, authorizationContext);
    }
    
    /**
     * Lists the item's messages that wait for scheduled publication, with the ALL filter, no
     * pinned criterion and no offset. hasMore and the filter list are computed as for the other
     * streams.
     */
    @Override
    @Nonnull
    public Workstream getScheduledWorkstream(final Item<? extends ItemId> item, final int limit, final SearchAuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticAction.WORKSTREAM_READ);
        verifyWorkstreamModuleEnabled(item.getId(), authorizationContext);
        
        return getWorkstreamInternal(item, WorkstreamMessagePublishedStateFilter.SCHEDULED, null, null, limit, WorkstreamFilterModel.ALL, null, authorizationContext);
    }
    
    /**
     * Reads microblog postings for the archived-news view from the ARCHIVED_NEWS app feed, limited
     * to that app's entity types and searching in all contexts. The given workstream ids go to the
     * query as additional ids once nulls and the feed id itself are removed, because the feed id
     * is already the main id. No WORKSTREAM_READ or module check happens here; the query only
     * receives the user's id and static roles. Up to limit messages are returned, with no hasMore
     * flag.
     */
    @Override
    public ImmutableList<WorkstreamMessage> getWorkstreamForNewsZoom(Set<ItemId> workstreamIds, final int limit, final Boolean returnPinnedMessages,
            final SearchAuthorizationCheckContext authorizationContext) {
        final ImmutableSet<EntityType> entityTypesForApp = _entityTypeAppMappingService.getEntityTypesForApp(CoreApp.ARCHIVED_NEWS);
        final ImmutableSet<String> entityTypes = entityTypesForApp.stream().map(EntityType::getName).collect(ImmutableSet.toImmutableSet());
        
        final WorkstreamFilterModel newsZoomFilter = new WorkstreamFilterModel(new WorkstreamFilterId("NEWSZOOM"),
                WorkstreamFilterContext.ALL, entityTypes, ImmutableSet.of(MultiWorkstreamFilterMessageType.MICROBLOG), limit);
        
        final FeedId itemIdForFeed = new FeedId(CoreApp.ARCHIVED_NEWS.getAppId());
        
        final ImmutableSet<ItemId> workstreamIdsWithoutFeedId = workstreamIds.stream()
                .filter(java.util.Objects::nonNull)
                .filter(itemId -> !itemId.equals(itemIdForFeed))
                .collect(ImmutableSet.toImmutableSet());
        
        final List<DBWorkstreamMessage> workstream = _workstreamDataService.getWorkstream(itemIdForFeed,
                WorkstreamMessagePublishedStateFilter.PUBLISHED, returnPinnedMessages, null, null, limit, newsZoomFilter, authorizationContext.getUserId(),
                authorizationContext.getStaticUserRolesForSearchQuery(), workstreamIdsWithoutFeedId);
        
        return getMessages(workstream, authorizationContext);
    }
    
    /**
     * For app feeds, limits the filter's origins to the entity types mapped to that app. Other
     * item types, and feeds whose app id maps to no CoreApp, keep the filter unchanged. An empty
     * origin set becomes all of the app's types, and a non-empty set is intersected: origins {a,
     * b} with app types {b, c} give {b}, and origins {a} give an empty set.
     */
    @Nonnull
    private WorkstreamFilterModel getFilterForAppFeed(@Nonnull final ItemId itemId, @Nonnull final WorkstreamFilterModel filter) {
        if (itemId.getType() != ItemType.FEED) {
            return filter;
        }
        
        final CoreApp appFromId = CoreApp.byAppId(((FeedId) itemId).getAppId());
        if (appFromId == null) {
            return filter;
        }
        
        final ImmutableSet<EntityType> entityTypesForApp = _entityTypeAppMappingService.getEntityTypesForApp(appFromId);
        final ImmutableSet<String> entityTypes = entityTypesForApp.stream().map(EntityType::getName).collect(ImmutableSet.toImmutableSet());
        
        final ImmutableSet<String> origins = (filter.getOrigins().isEmpty()) ? entityTypes : filter.getOrigins().stream()
                .filter(entityTypes::contains)
                .collect(ImmutableSet.toImmutableSet());
        
        return filter.cloneWithOrigins(origins);
    }
    
    /**
     * Reads the pinned section. Item types without one get an empty result, with hasMore false and
     * no hide date, after the read check. Start pages and feeds use their default configured
     * filter; other types use HERE.
     */
    @Override
    public PinnedWorkstream getPinnedWorkstream(final Item<? extends ItemId> item, final Date offset, final int max,
            final SearchAuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticAction.WORKSTREAM_READ);
        if (!isShowPinnedWorkstream(item)) {
            return new PinnedWorkstream(ImmutableList.<WorkstreamMessage> of(), false, null);
        }
        
        final int limit = getMaxOrDefaultLimit(max);
        WorkstreamFilterModel filter;
        final ItemType type = item.getId().getType();
        switch (type) {
        case STARTPAGE:
            filter = _configService.getDefaultWorkstreamFilter(item);
            break;
        case FEED:
            filter = _configService.getDefaultWorkstreamFilter(item);
            break;
        default:
            filter = WorkstreamFilterModel.HERE;
            break;
        }

        final Workstream workstream = getWorkstreamInternal(
            item,
            WorkstreamMessagePublishedStateFilter.PUBLISHED,
            Boolean.TRUE,
            offset,
            limit,
            filter,
            null,
            authorizationContext);
        
        // The hide date is stored per user and item; it is null when none is stored, such as after
        // unhidePinnedWorkstream.
        final DateTime hideDateTime = _workstreamDataService.getPinnedHideDate(item.getId(), authorizationContext.getUserId());
        final Date hideDate = (hideDateTime != null) ? hideDateTime.toDate() : null;
        return new PinnedWorkstream(workstream.getMessages(), workstream.hasMore(), hideDate);
    }
    
    /**
     * Start pages show a pinned section only when configured to; feeds and entities always do;
     * every other item type does not.
     */
    private boolean isShowPinnedWorkstream(@Nonnull final Item<? extends ItemId> item) {
        switch (item.getId().getType()) {
        case STARTPAGE:
            return _configService.isShowPinnedWorkstreamOnStartpage();
        case FEED:
        case ENTITY:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Requests limit + 1 rows to learn whether another page exists. With limit 20, 21 rows set
     * hasMore to true and drop the last converted message; 20 or fewer set hasMore to false and
     * keep everything. The decision uses the DB row count, so when conversion skipped some
     * messages, the one dropped is the last of those that were converted. maxAge is not used on
     * this path. The caller's filter list is reused when given, otherwise it is loaded from
     * config.
     */
    @Nonnull
    private Workstream getWorkstreamInternal(
        @Nonnull final Item<? extends ItemId> item,
        @Nonnull final WorkstreamMessagePublishedStateFilter publishedStateFilter,
        @Nullable final Boolean pinned,
        @Nullable final Date offset,
        final int limit,
        @Nonnull final WorkstreamFilterModel filter,
        @Nullable final WorkstreamFilterListModel filters,
        @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
        
        final MessagesAndCount entries = getStreamInternal(item.getId(), publishedStateFilter, pinned, offset, limit + 1, filter, null,
                authorizationContext);
        WorkstreamFilterListModel allFilters = filters != null ? filters : _configService.getWorkstreamFilters(item);
        
        if (entries.getDbCount() > limit) {
            return new Workstream(
                ImmutableList.copyOf(entries.getMessages().subList(0, entries.getMessages().size() - 1)),
                true,
                allFilters);
        }
        return new Workstream(entries.getMessages(), false, allFilters);
    }
    
    /**
     * Requires WORKSTREAM_PIN on the message; the current user and time are passed along with the
     * new pin state.
     */
    @Override
    public void updatePinned(final WorkstreamMessageId id, final boolean pinned, final AuthorizationCheckContextWithUserId authContext) {
        authContext.check(id, StaticAction.WORKSTREAM_PIN);
        _workstreamDataService.updatePinned(id, pinned, authContext.getUserId(), _clock.now());
    }
    
    /**
     * Records, per user and item, the current time as the moment the pinned section was hidden,
     * and returns that time. Only WORKSTREAM_READ is required.
     */
    @Override
    public Date hidePinnedWorkstream(final ItemId itemId, final AuthorizationCheckContextWithUserId authContext) {
        authContext.check(itemId, StaticAction.WORKSTREAM_READ);
        final DateTime hideDate = _clock.now();
        _workstreamDataService.updatePinnedHideDate(itemId, authContext.getUserId(), hideDate);
        return hideDate.toDate();
    }
    
    /**
     * Removes the user's hide date for the item, so getPinnedWorkstream returns no hide date for
     * it afterwards.
     */
    @Override
    public void unhidePinnedWorkstream(final ItemId itemId, final AuthorizationCheckContextWithUserId authContext) {
        authContext.check(itemId, StaticAction.WORKSTREAM_READ);
        _workstreamDataService.deletePinnedHideDate(itemId, authContext.getUserId());
    }
    
    /**
     * Creates a microblog posting, in a fixed order. The post permission check, the module check
     * and the past-date check all run before anything is saved. Then the row and its attachments
     * are saved, followed by an optional poll, the pin and the saved event, and last either
     * scheduling or the published event. A requested pin is skipped without error when the user
     * may not pin the new message.
     */
    @Override
    public WorkstreamMessageId postToMicroblog(final MicroblogPostingCreateModel posting, final AuthorizationCheckContextWithUserId authorizationContext)
            throws ValueTooLargeException, ValidationException {
        authorizationContext.check(posting.getOriginId(), ImmutableSet.of(StaticAction.WORKSTREAM_POST));
        verifyWorkstreamModuleEnabled(posting.getOriginId(), authorizationContext);
        checkValidPublishDate(posting.getScheduledPublishDate());
        final PersonId author = authorizationContext.getUserId();
        final DBWorkstreamMessage dbMsg = createMicroblogDBModel(posting, author);
        // saveEntry returns the new id, which the poll, pin, events and schedule below all need.
        WorkstreamMessageId newMessageId = _workstreamDataService.saveEntry(dbMsg, posting.getAttachments(), posting.getCoverPictureId(),
                getAttachmentProcessorForPostingCreateModel(posting, author));
        // Polls are created only when quick polls are enabled; otherwise a poll in the request is
        // ignored without error.
        if (_settings.isQuickPollsEnabled()) {
            final PollCreateModel pollCreateModel = posting.getPoll();
            if (pollCreateModel != null) {
                final Poll poll = _pollService.createPoll(
                        pollCreateModel.getQuestion(),
                        pollCreateModel.getAnswers(),
                        pollCreateModel.isAllowMultipleAnswers(),
                        newMessageId,
                        authorizationContext.getTenantId());
                
                // The poll is stored as one more attachment, at a position equal to the number of
                // attachments in the posting, such as 3 when three were sent.
                final int attachmentPosition = posting.getAttachments().size();
                _workstreamDAO.saveAttachment(newMessageId, poll.getId(), attachmentPosition);
            }
        }
        // may is asked on the saved message id, so pin permission is judged on the stored message.
        if (posting.isPinned() && authorizationContext.may(newMessageId, StaticAction.WORKSTREAM_PIN)) {
            _workstreamDataService.updatePinned(newMessageId, true, author, _clock.now());
        }
        
        // Fire event indicating a post was just created
        _eventBus.post(new MicroblogPostingSavedEvent(newMessageId, author));
        
        // A scheduled post is queued and its visibility is published now, but its published event
        // waits for publishScheduledPosts. An immediate post gets the published event at once,
        // with all of its mentions, since there is no previous text.
        if (posting.getScheduledPublishDate().isPresent()) {
            _scheduleService.scheduleWorkstreamMessageForPublication(newMessageId, posting.getScheduledPublishDate().get());
            _workstreamMessageVisibilityPublisher.publishVisibilityForScheduledPost(newMessageId, posting.getOriginId());
        } else {
            _eventBus.post(new MicroblogPostingPublishedEvent(newMessageId, getAddedMentionedPersons(null, posting.getQuillDelta())));
        }
        
        return newMessageId;
    }
    
    /**
     * Returns the people mentioned in the new Quill delta but not in the previous one, converted
     * from profile ids to person ids. With previous mentions {A, B} and new ones {B, C} the result
     * is {C}; removed mentions are not reported. Callers pass null as the previous delta when a
     * post is first published.
     */
    private ImmutableSet<PersonId> getAddedMentionedPersons(@Nullable final String previousQuillDelta, final String newQuillDelta) {
        final ImmutableSet<ProfileId> previousMentionedPersons = QuillParseUtils.parseMentions(previousQuillDelta);
        final ImmutableSet<ProfileId> currentMentionedPersons = QuillParseUtils.parseMentions(newQuillDelta);
        
        return Sets.difference(currentMentionedPersons, previousMentionedPersons)
                .stream()
                .map(ProfileId::asPersonId)
                .collect(
                        ImmutableSet.toImmutableSet());
    }
    
    /**
     * Builds the callback saveEntry runs once the message id exists. Each attachment is visited by
     * an AttachmentSavingVisitor bound to that id and to the message's author and origin, and the
     * same list is returned.
     */
    private WorkstreamDataService.AttachmentProcessor getAttachmentProcessorForMessage(final WorkstreamMessage msg) {
        return (attachments, messageId) -> {
            final AttachmentSavingVisitor attachmentSavingVisitor = new AttachmentSavingVisitor(messageId, _albumService, _videolinkService,
                    _linkService, msg.getAuthorId(), msg.getOriginId(), _transactionHelper, _driveAttachmentCreator);
            for (final Attachment attachment : attachments) {
                attachment.accept(attachmentSavingVisitor);
            }
            return attachments;
        };
    }
    
    /**
     * Same as getAttachmentProcessorForMessage, except that the author is the given user id rather
     * than a value taken from the model.
     */
    private WorkstreamDataService.AttachmentProcessor getAttachmentProcessorForPostingCreateModel(final MicroblogPostingCreateModel msg, final PersonId authorId) {
        return (attachments, messageId) -> {
            final AttachmentSavingVisitor attachmentSavingVisitor = new AttachmentSavingVisitor(messageId, _albumService, _videolinkService,
                    _linkService, authorId, msg.getOriginId(), _transactionHelper, _driveAttachmentCreator);
            for (final Attachment attachment : attachments) {
                attachment.accept(attachmentSavingVisitor);
            }
            return attachments;
        };
    }
    
    /**
     * Fills a new row for a posting, with all dates from one clock reading. For a scheduled post
     * the publish date stays null and published is false, which editMicroblogPosting later reads
     * as not yet published; otherwise both are set for now. Origin and subject are the same item.
     * Title, text and quill_delta are stored as attributes under the same keys that
     * editMicroblogPosting writes.
     */
    @Nonnull
    private DBWorkstreamMessage createMicroblogDBModel(@Nonnull final MicroblogPostingCreateModel msg, final PersonId authorId) {
        final DBWorkstreamMessage dbMsg = new DBWorkstreamMessage();
        final Date nowDate = _clock.nowDate();
        dbMsg.setCreateDate(nowDate);
        dbMsg.setPublishDate(msg.getScheduledPublishDate().isPresent() ? null : nowDate);
        dbMsg.setPublished(!msg.getScheduledPublishDate().isPresent());
        dbMsg.setModifyDate(nowDate);
        dbMsg.setAuthorId(authorId.asProfileId());
        dbMsg.setOriginItemId(msg.getOriginId());
        dbMsg.setSubjectItemId(msg.getOriginId());
        dbMsg.setType(WorkstreamMessageType.MICROBLOG_POSTING);
        dbMsg.setAttribute("text", msg.getText());
        dbMsg.setAttribute("title", msg.getTitle());
        dbMsg.setAttribute("quill_delta", msg.getQuillDelta());
        return dbMsg;
    }
    
    /**
     * Rejects a publish date earlier than now; an absent date, or one exactly equal to now,
     * passes.
     */
    private void checkValidPublishDate(Optional<Date> publishDate) throws ValidationException {
        if (publishDate.isPresent() && publishDate.get().before(_clock.nowDate())) {
            throw new ValidationException("Posts can't be scheduled in the past.");
        }
    }
    
    /**
     * Checks that the workstream component is visible for the item. Entities and profiles ask
     * their services, start pages and feeds pass, and any other id type is denied with
     * PermissionDeniedException. The visitor's return value is discarded; only the exception
     * matters.
     */
    private void verifyWorkstreamModuleEnabled(@Nonnull final ItemId globalId, @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        globalId.accept(new DefaultItemIdVisitor<Object>() {
            @Override
            public Object visit(final EntityId entityId) {
                return exceptionIfNotVisible(_entityService.isEntityComponentVisible(entityId, StaticComponentType.WORKSTREAM));
            }
            
            @Override
            public Object visit(final ProfileId profileId) {
                return exceptionIfNotVisible(_personService.isProfileComponentVisible(profileId.asPersonId(), StaticComponentType.WORKSTREAM, authorizationContext));
            }
            
            @Nonnull
            private Object exceptionIfNotVisible(final boolean visible) {
                if (!visible) {
                    throw new PermissionDeniedException();
                }
                return this;
            }
            
            @Override
            public Object visit(final StartpageId startpageId) {
                // app is always there
                return this;
            }
            
            @Override
            public Object visit(FeedId feedId) {
                return this;
            }
            
            // Catches every id type without its own visit method above, so those types are denied.
            @Override
            public Object visitDefault(final ItemId gId) {
                throw new PermissionDeniedException();
            }
        });
    }
    
    /**
     * Returns null for an unknown id; otherwise it checks WORKSTREAM_READ on the stored row before
     * converting it. The result can still be null when conversion leaves the message out.
     */
    @Override
    public WorkstreamMessage getMessage(final WorkstreamMessageId id, final AuthorizationCheckContextWithLocale authorizationContext) {
        final Optional<DBWorkstreamMessage> entry = _workstreamDataService.getEntry(id);
        if (!entry.isPresent()) {
            return null;
        }
        
        authorizationContext.check(new WorkstreamItem(entry.get()), StaticAction.WORKSTREAM_READ);
        
        return fillAndConvert(entry.get(), authorizationContext);
    }
    
    /**
     * Loads the rows in one call and converts them in bulk. Ids that do not exist are missing from
     * the map, and so are messages whose conversion fails. Keys are unique, as Maps.uniqueIndex
     * requires, because the rows come from a map keyed by id.
     */
    @Override
    public ImmutableMap<WorkstreamMessageId, WorkstreamMessage> getMessages(final Set<WorkstreamMessageId> ids,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> entries = _workstreamDataService.getEntries(ids);
        return Maps.uniqueIndex(getMessages(entries.values(), authorizationContext), Identifiables.toId());
    }
    
    /**
     * Converts a single row through the bulk path, so it gets the same person, entity, permission
     * and visibility data; null in gives null out.
     */
    @CheckForNull
    private WorkstreamMessage fillAndConvert(@Nullable final DBWorkstreamMessage dbMsg, @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        if (dbMsg == null) {
            return null;
        }
        return Iterables.getFirst(getMessages(ImmutableList.of(dbMsg), authorizationContext), null);
    }
    
    /**
     * Tri-state answer: null when no public roles are configured or when no stored entity is found
     * for the origin; otherwise whether those roles may read the entity's details. It applies the
     * same rule as getMessages, through isPubliclyVisible.
     */
    @Override
    public Boolean isOriginPubliclyVisible(ItemId originId, AuthorizationCheckContextWithLocale authContext) {
        final ImmutableSet<Role> workstreamPublicRoles = _configService.getWorkstreamPublicRoles();
        
        if (workstreamPublicRoles.isEmpty()) {
            return null;
        }
        
        final DBEntity originEntity = _entityService.getById(EntityId.parse(originId.asString()));
        if (originEntity == null) {
            return null;
        }
        
        final AuthorizationCheckContext publicRolesAuthContext = authContext.getContextForRoles(workstreamPublicRoles);
        final ImmutableSet<EntityId> publicVisibleOrigins = publicRolesAuthContext
                .filterAllowedIds(ImmutableSet.of(originEntity.getId()), StaticEntityAction.ENTITY_READ_DETAILS);
        
        return isPubliclyVisible(workstreamPublicRoles, publicVisibleOrigins, originEntity);
    }
    
    /**
     * Converts rows to models in bulk. The iterable is walked several times (persons, entities,
     * permissions, grouping and the final loop), so it must be re-iterable and must give the same
     * rows each time. Related data is loaded once for all rows, rows are grouped by type, and each
     * group is converted by its type's handler; the final loop then restores the input order. Rows
     * with a null type, rows a handler did not return, and rows whose filling throws are left out,
     * the last with an error log.
     */
    @Override
    public ImmutableList<WorkstreamMessage> getMessages(final Iterable<DBWorkstreamMessage> messages, final AuthorizationCheckContextWithLocale authorizationContext) {
        final Map<PersonId, PersonTeaserModel> personTeasers = loadPersons(messages, authorizationContext);
        final Map<EntityId, DBEntity> originEntities = loadOriginEntities(messages);
        
        // Public visibility is computed only when public roles are configured; with none, every
        // message gets null.
        final ImmutableSet<Role> workstreamPublicRoles = _configService.getWorkstreamPublicRoles();
        
        final ImmutableSet<EntityId> publicVisibleOrigins;
        if (workstreamPublicRoles.isEmpty()) {
            publicVisibleOrigins = ImmutableSet.of();
        } else {
            final AuthorizationCheckContext publicRolesAuthContext = authorizationContext.getContextForRoles(workstreamPublicRoles);
            publicVisibleOrigins = publicRolesAuthContext
                    .filterAllowedIds(originEntities.keySet(), StaticEntityAction.ENTITY_READ_DETAILS);
        }
        
        final Iterable<WorkstreamItem> workstreamItems = Iterables.transform(messages, WorkstreamItem.FROM_DB_WORKSTREAM_MESSAGE);
        // One bulk permission query over all messages for the MESSAGE_CHECK_ACTIONS, keyed by
        // optional message id and handed to every handler.
        final ImmutableSetMultimap<com.google.common.base.Optional<WorkstreamMessageId>, Action> workstreamPermissions = authorizationContext.may(
                workstreamItems,
                MESSAGE_CHECK_ACTIONS);
        // Rows with a null type are filtered out before indexing, since Multimaps.index does not
        // accept null keys.
        ImmutableMap<WorkstreamMessageType, Collection<DBWorkstreamMessage>> mappedByType = Multimaps.index(
                Iterables.filter(messages, Predicates.compose(Predicates.notNull(), DBWorkstreamMessage.GET_TYPE)),
                DBWorkstreamMessage.GET_TYPE).asMap();
        ImmutableMap.Builder<WorkstreamMessageId, WorkstreamMessage> mappedResultBuilder = ImmutableMap.builder();
        for (Map.Entry<WorkstreamMessageType, Collection<DBWorkstreamMessage>> entry : mappedByType.entrySet()) {
            mappedResultBuilder.putAll(_handlerForTypeService.getHandler(entry.getKey()).convert(
                    entry.getValue(),
                    personTeasers,
                    workstreamPermissions,
                    authorizationContext));
        }
        final ImmutableMap<WorkstreamMessageId, WorkstreamMessage> mappedResult = mappedResultBuilder.build();
        final ImmutableList.Builder<WorkstreamMessage> result = ImmutableList.builder();
        // Iterating the input again keeps the caller's order; the map built from the handlers'
        // results does not keep that order across types.
        for (final DBWorkstreamMessage dbMsg : messages) {
            try {
                final WorkstreamMessage res = mappedResult.get(dbMsg.getId());
                if (res != null) {
                    fill(dbMsg, res, isPubliclyVisible(workstreamPublicRoles, publicVisibleOrigins, originEntities.get(dbMsg.getOriginItemId())), personTeasers,
                            originEntities);
                    result.add(res);
                }
            } catch (final RuntimeException e) {
                LOG.error("Error creating WorkstreamMessage", e);
            }
        }
        return result.build();
    }
    
    /**
     * Returns null when no public roles are configured or when the origin has no loaded entity, as
     * with profile or start page origins; otherwise whether that entity is among the publicly
     * visible ones.
     */
    @CheckForNull
    private Boolean isPubliclyVisible(@Nonnull Set<Role> workstreamPublicRoles, @Nonnull Set<EntityId> publicVisibleOrigins, @Nullable DBEntity originEntity) {
        if (workstreamPublicRoles.isEmpty()) {
            return null;
        }
        if (originEntity != null) {
            return publicVisibleOrigins.contains(originEntity.getId());
        }
        return null;
    }
    
    /**
     * Adds origin details to a converted model: public visibility, the entity type for entity
     * origins, and the origin's image URL and display name. All of them come from the maps loaded
     * by getMessages, so no further lookups happen here. A missing person or entity leaves the
     * value null.
     */
    private void fill(
        @Nonnull final DBWorkstreamMessage dbMsg,
        @Nonnull final WorkstreamMessage res,
        @Nullable final Boolean isPubliclyVisible,
        @Nonnull final Map<PersonId, PersonTeaserModel> personTeasers,
        @Nonnull final Map<EntityId, DBEntity> originEntities) {
            
        final ItemId originItemId = dbMsg.getOriginItemId();
        final DBEntity originEntity = originEntities.get(originItemId);
        
        res.setPubliclyVisible(isPubliclyVisible);
        if (originEntity != null) {
            res.setOriginEntityType(originEntity.getType());
        }
        
        final String s = originItemId.accept(new OriginImageUrlVisitor(personTeasers, originEntities)).orNull();
        res.setOriginImageUrl(s);
        // Start pages take the owner's full name, as profiles do; entities take their name; other
        // origin types get no name.
        res.setOriginName(originItemId.accept(new DefaultItemIdVisitor<com.google.common.base.Optional<String>>() {
            
            @Override
            public com.google.common.base.Optional<String> visit(final ProfileId profileId) {
                return visitPerson(profileId.asPersonId());
            }
            
            @Override
            public com.google.common.base.Optional<String> visit(final EntityId entityId) {
                final DBEntity entity = originEntities.get(entityId);
                return com.google.common.base.Optional.fromNullable((entity != null) ? entity.getName() : null);
            }
            
            @Override
            public com.google.common.base.Optional<String> visit(final StartpageId startpageId) {
                return visitPerson(startpageId.asPersonId());
            }
            
            @Nonnull
            private com.google.common.base.Optional<String> visitPerson(@Nonnull final PersonId personId) {
                final PersonTeaserModel person = personTeasers.get(personId);
                return com.google.common.base.Optional.fromNullable((person != null) ? person.getFullName() : null);
            }
            
            @Override
            public com.google.common.base.Optional<String> visitDefault(final ItemId globalId) {
                return com.google.common.base.Optional.absent();
            }
        }).orNull());
    }
    
    /**
     * Collects every person a converted message may show: the author, the origin owner for start
     * page and profile origins, the last editor and the pin author. It then fetches all their
     * teasers with full names in one call. Null rows are skipped.
     */
    @Nonnull
    private Map<PersonId, PersonTeaserModel> loadPersons(@Nonnull final Iterable<? extends DBWorkstreamMessage> messages,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
            
        final Set<PersonId> personIds = Sets.newHashSet();
        for (final DBWorkstreamMessage message : messages) {
            if (message != null) {
                personIds.add(message.getAuthorId().asPersonId());
                message.getOriginItemId().accept(new DefaultItemIdVisitor<Object>() {
                    
                    @Override
                    public Object visit(final StartpageId startpageId) {
                        personIds.add(startpageId.asPersonId());
                        return this;
                    }
                    
                    @Override
                    public Object visit(final ProfileId profileId) {
                        personIds.add(profileId.asPersonId());
                        return this;
                    }
                    
                    @Override
                    public Object visitDefault(final ItemId globalId) {
                        return this;
                    }
                });
                // An absent editor adds nothing, because the Optional's set is empty.
                personIds.addAll(com.google.common.base.Optional.fromNullable(MicroblogPosting.getEditedBy(message)).asSet());
                final PersonId pinAuthorId = message.getPinAuthor();
                if (pinAuthorId != null) {
                    personIds.add(pinAuthorId);
                }
            }
        }
        
        return _profileTeaserService.getPersonTeaserForUserWithFullNames(personIds, authorizationContext);
    }
    
    /**
     * Only entity origins are loaded, in one call; rows with other origin types add nothing.
     */
    @Nonnull
    private Map<EntityId, DBEntity> loadOriginEntities(@Nonnull final Iterable<? extends DBWorkstreamMessage> messages) {
        final HashSet<EntityId> entityIds = new HashSet<>();
        for (final DBWorkstreamMessage message : messages) {
            final ItemId globalId = message.getOriginItemId();
            if (globalId instanceof EntityId) {
                entityIds.add((EntityId) globalId);
            }
        }
        return _entityService.getByIds(entityIds);
    }
    
    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getWorkstreamEntries(final Set<WorkstreamMessageId> typedIds) {
        return _workstreamDataService.getEntries(typedIds);
    }
    
    /**
     * Deletes a microblog posting with its attachments. The read goes through getMessage, so an
     * unknown id or a message that is not a microblog posting returns quietly, and only after that
     * is WORKSTREAM_DELETE checked. Inside the deletion transaction the images, videos, polls and
     * the message row each add a callback. These callbacks run after the transaction returns, and
     * ItemDeletedEvent is posted last.
     */
    @Override
    public void deleteMessage(final WorkstreamMessageId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        final WorkstreamMessage msg = getMessage(id, authorizationContext);
        if (!(msg instanceof MicroblogPosting)) {
            return;
        }
        
        authorizationContext.check(id, StaticAction.WORKSTREAM_DELETE);
        // Attachment ids are read before the transaction, so the deletion service and the lambda
        // both work from this one list.
        final FluentIterable<ItemId> attachmentIds = FluentIterable.from(getAttachedItems(ImmutableSet.of(id)).get(id));
        final Iterable<DeleteTransactionCallback> callbacks = _deletionService.deleteInTransactionWithDeleteAction(id, authorizationContext.getUserId(),
                attachmentIds.toSet(),
                (final TransactionStatus status, final DeleteAction deleteAction) -> {
                    
                    final ImmutableList.Builder<DeleteTransactionCallback> callbackCollector = ImmutableList.builder();
                    
                    deleteAttachedImages(attachmentIds, callbackCollector);
                    deleteAttachedVideos(attachmentIds, callbackCollector, msg.getOriginId());

                    // Poll deletion is wrapped in a callback, so polls are removed only when the
                    // callbacks run after the transaction, not inside it.
                    attachmentIds.filter(PollId.class)
                            .forEach(pollId -> callbackCollector.add(() -> _pollService.deletePoll(pollId)));
                            
                    // The message row is added last, so its callback runs after those of its
                    // attachments.
                    callbackCollector.add(_workstreamDataService.deleteEntriesByIds(ImmutableSet.of(id)));
                    
                    return callbackCollector.build();
                });
        
        for (final DeleteTransactionCallback callback : callbacks) {
            callback.afterCommit();
        }
        
        _eventBus.post(new ItemDeletedEvent(id));
    }
    
    /**
     * Adds a callback only when there are album images; an empty set adds nothing.
     */
    private void deleteAttachedImages(@Nonnull final FluentIterable<ItemId> attachmentIdsToDelete,
            @Nonnull final ImmutableList.Builder<DeleteTransactionCallback> callbackCollector) {
            
        final ImmutableSet<AlbumImageId> imageIds = attachmentIdsToDelete.filter(AlbumImageId.class).toSet();
        if (!imageIds.isEmpty()) {
            callbackCollector.add(_albumService.deleteDependentImages(imageIds));
        }
        
    }
    
    /**
     * Adds a callback only when there are video links, handing over the message's origin together
     * with their ids.
     */
    private void deleteAttachedVideos(@Nonnull final FluentIterable<ItemId> attachmentIdsToDelete,
            @Nonnull final ImmutableList.Builder<DeleteTransactionCallback> callbackCollector, @Nonnull final ItemId origin) {
            
        final ImmutableSet<VideolinkId> videoLinkIds = attachmentIdsToDelete.filter(VideolinkId.class).toSet();
        if (!videoLinkIds.isEmpty()) {
            callbackCollector.add(_videolinkService.deleteDependentVideolinks(videoLinkIds, ImmutableSet.of(origin)));
        }
        
    }
    
    /**
     * Deletes nothing directly: the callback is attached to the caller's deletion context, which
     * decides when it runs.
     */
    @Override
    public void deleteDependentMessages(final Set<WorkstreamMessageId> ids, final DeletionContext deletionContext) {
        deletionContext.attach(_workstreamDataService.deleteEntriesByIds(ids));
    }
    
    /**
     * Renders a message as text through a visitor that uses the localized messages for the given
     * locale.
     */
    @Override
    public String getStringForMessage(final WorkstreamMessage msg, final String locale) {
        return msg.accept(new StringForMessageVisitor(_i18nService.getLocalizedMessages(locale)));
    }
    
    @Subscribe
    @AllowConcurrentEvents
    public void onCommentCreated(@Nonnull final CommentCreatedEvent ev) {
        final DBComment comment = ev.getComment();
        final ItemId parentId = comment.getParentId();
        // WorkstreamMessageId is tested first, so a comment made directly on a message is never
        // looked up as an attachment.
        if (parentId instanceof WorkstreamMessageId) {
            _workstreamDataService.updateModifiedAt((WorkstreamMessageId) parentId, comment.getPostedAt());
        } else if (parentId instanceof GlobalId) {
            final WorkstreamMessageId parentMessageId = getMicroblogEntryIdsByAttachments(ImmutableSet.of((GlobalId) parentId)).get(parentId);
            if (parentMessageId != null) {
                _workstreamDataService.updateModifiedAt(parentMessageId, comment.getPostedAt());
            }
        }
    }
    
    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
        return _workstreamDataService.getWorkstreamEntryIdsByAttachments(attachmentIds);
    }
    
    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
        return _workstreamDataService.getMicroblogEntryIdsByAttachments(attachmentIds);
    }
    
    /**
     * Returns null when the item is attached to no workstream entry.
     */
    @Override
    public WorkstreamMessageId getWorkstreamEntryIdByAttachment(final ItemId attachmentId) {
        return getWorkstreamEntryIdsByAttachments(
                ImmutableSet.of(attachmentId)).get(attachmentId);
    }
    
    @Override
    public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItems(final Set<WorkstreamMessageId> ids) {
        return _workstreamDataService.getAttachedItemIds(ids);
    }
    
    /**
     * Lists every JCMediaContentId on the entry that the given attachment belongs to, the given
     * one included, sorted by JCMediaContentId.DEFAULT_ORDERING. Other attachment id types are
     * filtered out, and the list is empty when the attachment belongs to no entry.
     */
    @Override
    public ImmutableList<JCMediaContentId> getOtherAttachmentsOnSameWorkstreamEntry(final JCMediaContentId attachmentId) {
        final WorkstreamMessageId workstreamMessageId = getWorkstreamEntryIdByAttachment(attachmentId);
        if (workstreamMessageId == null) {
            return ImmutableList.of();
        }
        
        return JCMediaContentId.DEFAULT_ORDERING.immutableSortedCopy(
                Iterables.filter(getAttachedItems(ImmutableSet.of(workstreamMessageId)).get(workstreamMessageId), JCMediaContentId.class));
    }
    
    /**
     * Resolves an origin's logo from the preloaded maps: profiles and start pages take it from
     * their person's teaser, entities from the entity itself. Other origin types, and missing
     * data, give absent.
     */
    private static class OriginImageUrlVisitor implements DefaultItemIdVisitor<com.google.common.base.Optional<String>> {
        
        final Map<PersonId, PersonTeaserModel> _personTeasers;
        
        final Map<EntityId, DBEntity> _originEntities;
        
        public OriginImageUrlVisitor(@Nonnull final Map<PersonId, PersonTeaserModel> personTeasers, @Nonnull final Map<EntityId, DBEntity> originEntities) {
            _personTeasers = personTeasers;
            _originEntities = originEntities;
        }
        
        @Override
        public com.google.common.base.Optional<String> visit(final ProfileId profileId) {
            final PersonTeaserModel person = _personTeasers.get(profileId.asPersonId());
            return com.google.common.base.Optional.fromNullable((person != null) ? person.getLogo() : null);
        }
        
        @Override
        public com.google.common.base.Optional<String> visit(final EntityId entityId) {
            final DBEntity entity = _originEntities.get(entityId);
            return com.google.common.base.Optional.fromNullable((entity != null) ? entity.getLogo() : null);
        }
        
        @Override
        public com.google.common.base.Optional<String> visit(final StartpageId startpageId) {
            final PersonTeaserModel person = _personTeasers.get(startpageId.asPersonId());
            return com.google.common.base.Optional.fromNullable((person != null) ? person.getLogo() : null);
        }
        
        @Override
        public com.google.common.base.Optional<String> visitDefault(final ItemId globalId) {
            return com.google.common.base.Optional.absent();
        }
    }
    
    /**
     * After the read check and the module check, queries new messages since offset for the item,
     * passing the user's id and roles. The filter is the entry stored in the item's filter map
     * under its default filter key, with the app-feed restriction applied.
     */
    @Override
    public ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(final Item<? extends ItemId> item, final Date offset,
            final SearchAuthorizationCheckContext authContext) {
        authContext.check(item, StaticAction.WORKSTREAM_READ);
        final ItemId itemId = item.getId();
        verifyWorkstreamModuleEnabled(itemId, authContext);
        final WorkstreamFilterListModel filterListModel = _configService.getWorkstreamFilters(item);
        WorkstreamFilterModel filterModel = filterListModel.getFilters().get(filterListModel.getDefaultfilter());
        return _workstreamDataService.getAllNewMessagesByOthersSince(itemId, offset, getFilterForAppFeed(itemId, filterModel), authContext.getUserId(),
                authContext.getStaticUserRolesForSearchQuery());
    }
    
    /**
     * Like getAllNewMessagesByOthersSince, but the default filter is narrowed to microblog
     * postings before the app-feed restriction, and the result maps each message id to a date.
     */
    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getNewMicroblogMessagesSince(final Item<? extends ItemId> item, final Date offset,
            final SearchAuthorizationCheckContext authContext) {
        authContext.check(item, StaticAction.WORKSTREAM_READ);
        final ItemId itemId = item.getId();
        verifyWorkstreamModuleEnabled(itemId, authContext);
        final WorkstreamFilterModel filter = _configService.getDefaultWorkstreamFilter(item)
                .cloneWithMessageTypes(ImmutableSet.of(MultiWorkstreamFilterMessageType.MICROBLOG));
        
        final WorkstreamFilterModel filterForAppFeed = getFilterForAppFeed(itemId, filter);
        
        return _workstreamDataService.getNewMessagesSince(itemId, offset,
                filterForAppFeed, authContext.getUserId(), authContext.getStaticUserRolesForSearchQuery());
    }
    
    /**
     * Removes the attachment link at once, but only adds MicroblogAttachmentDeletedEvent to the
     * caller's collector, which decides when it is posted.
     */
    @Override
    public void detachAttachment(final WorkstreamMessageId messageId, final ItemId attachmentId, final ServerEventCollector serverEventCollector) {
        _workstreamDataService.deleteAttachment(messageId, attachmentId);
        serverEventCollector.add(new MicroblogAttachmentDeletedEvent(messageId, attachmentId));
    }
    
    /**
     * Finds a newest-message date per item. Entity items are split by their default filter's
     * context into a direct group and an indirect group, with one query per group. Feeds and other
     * global-id items get the current time. Polls, news posts and any other items get no entry.
     * ImmutableMap.Builder rejects duplicate keys at build time, so each item id may appear only
     * once in items.
     */
    @Override
    public ImmutableMap<ItemId, DateTime> getNewestWorkstreamMessageDates(final Iterable<? extends Item<? extends ItemId>> items) {
        final ImmutableMap.Builder<ItemId, DateTime> result = ImmutableMap.builder();
        final ImmutableSetMultimap.Builder<Boolean, EntityId> entitiesBuilder = ImmutableSetMultimap.builder();
        for (final Item<? extends ItemId> item : items) {
            item.accept(new ItemVisitor.DefaultItemVisitor<Object>() {
                
                @Override
                public Object visit(final EntityItem entityItem) {
                    entitiesBuilder.put(isDirectFilter(entityItem), entityItem.getId());
                    return this;
                }
                
                @Override
                protected Object visitDefaultGlobalIdItem(final Item<? extends GlobalId> globalIdItem) {
                    // These items get the current time instead of a queried date.
                    result.put(globalIdItem.getId(), _clock.now());
                    return this;
                }
                
                @Override
                public Object visit(final FeedItem feedItem) {
                    result.put(feedItem.getId(), _clock.now());
                    return this;
                }
                
                @Override
                public Object visit(PollItem pollItem) {
                    return this;
                }
                
                @Override
                public Object visit(NewsPostItem newsPostItem) {
                    return this;
                }
                
                @Override
                protected Object visitDefault(final Item<?> defaultItem) {
                    return this;
                }
            });
        }
        
        // get on an ImmutableSetMultimap returns an empty set for a missing key, so both queries
        // run even when one group is empty.
        final ImmutableSetMultimap<Boolean, EntityId> entities = entitiesBuilder.build();
        result.putAll(_workstreamDataService.getNewestWorkstreamDateDirect(entities.get(Boolean.TRUE)));
        result.putAll(_workstreamDataService.getNewestWorkstreamDateIndirect(entities.get(Boolean.FALSE)));
        
        return result.build();
    }
    
    /**
     * Maps an entity's default filter context to the kind of query: HERE gives direct (true) and
     * ALL gives indirect (false). The subscription contexts are rejected for entities with
     * IllegalStateException, and any other context throws UnsupportedOperationException.
     */
    private boolean isDirectFilter(@Nonnull final EntityItem item) {
        final WorkstreamFilterModel filter = _configService.getDefaultWorkstreamFilter(item);
        final WorkstreamFilterContext filterContext = filter.getContext();
        switch (filterContext) {
        case ALL:
            return false;
        case HERE:
            return true;
        case DIRECT_SUBSCRIPTIONS:
        case INDIRECT_ENTITY_SUBSCRIPTIONS:
        case INDIRECT_PROFILE_SUBSCRIPTIONS:
        case INDIRECT_SUBSCRIPTIONS:
            throw new IllegalStateException(filterContext + " is not allowed for entities");
        default:
            throw new UnsupportedOperationException(filterContext + " is not implemented yet");
        }
    }
    
    @Override
    public boolean keepMessageWithNoAttachments(final WorkstreamMessageType type) {
        return getHandler(type).keepMessageWithNoAttachments();
    }
    
    /**
     * Edits a microblog posting. After the edit permission check and the publish-date check, every
     * attachment the edit deletes must already belong to the message; otherwise
     * PermissionDeniedException is thrown before any change. Then a new poll is attached, the old
     * Quill delta is captured, the attributes including edited_at and edited_by are overwritten,
     * attachments are updated, the pin is changed if allowed, and an unpublished post is
     * rescheduled or published. The updated event lists added mentions only for a post that was
     * already published before this edit.
     */
    @Override
    public void editMicroblogPosting(final MicroblogPostingEditModel editModel, final AuthorizationCheckContextWithUserId authCtx)
            throws ValidationException {
        final WorkstreamMessageId msgId = editModel.getMessageId();
        authCtx.check(msgId, StaticAction.WORKSTREAM_EDIT);
        checkValidPublishDate(editModel.getScheduledPublishedDate());
        
        final Set<ItemId> attachmentsOfArticle = _workstreamDAO.getAttachments(msgId)
                .stream()
                .map(DBWorkstreamMessageAttachment::getItemId)
                .collect(Collectors.toUnmodifiableSet());
        
        // An empty deleted list passes; containsAll rejects any id that is not among this
        // message's attachments.
        if (!attachmentsOfArticle.containsAll(editModel.getDeletedAttachments())) {
            throw new PermissionDeniedException();
        }
        
        if (_settings.isQuickPollsEnabled()) {
            final PollCreateModel pollCreateModel = editModel.getPoll();
            if (pollCreateModel != null) {
                final Poll poll = _pollService.createPoll(
                        pollCreateModel.getQuestion(),
                        pollCreateModel.getAnswers(),
                        pollCreateModel.isAllowMultipleAnswers(),
                        msgId,
                        authCtx.getTenantId());
                
                // The position is the attachment count before this edit's deletions, read after
                // the poll was created, such as 4 for a message with four attachments.
                final int attachmentPosition = _workstreamDAO.getAttachments(editModel.getMessageId()).size();
                
                _workstreamDAO.saveAttachment(msgId, poll.getId(), attachmentPosition);
            }
        }
        
        // Before performing the edit, grab the current Quill delta, so that on post published the added mentions can be determined
        final String previousQuillDelta = _workstreamDataService.getEntry(msgId).map(m -> m.getAttribute("quill_delta")).orElse(null);
        
        final PersonId currentUserId = authCtx.getUserId();
        // ImmutableMap accepts no null values, so title, text and quill delta must be non-null or
        // build throws. edited_at holds epoch milliseconds and edited_by the editor's id, both as
        // strings.
        final ImmutableMap<String, String> attributeMap = ImmutableMap.<String, String> builder()
                .put("title", editModel.getTitle())
                .put("text", editModel.getText())
                .put("quill_delta", editModel.getQuillDelta())
                .put("edited_at", String.valueOf(_clock.nowMillis()))
                .put("edited_by", String.valueOf(currentUserId.getId()))
                .build();
        _workstreamDataService.updateAttributes(msgId, attributeMap);
        handleAttachmentUpdates(editModel, currentUserId);
        
        // Without pin permission the pin change is skipped silently rather than failing the edit.
        if (authCtx.may(msgId, StaticAction.WORKSTREAM_PIN)) {
            updatePinnedState(msgId, currentUserId, editModel.getPinned());
        }
        
        // Read after the update. A stored publish date marks a published post, and Optional.map
        // turns a null date into empty, so scheduled posts count as unpublished. When an
        // unpublished post gets no new schedule date, publishScheduledPosts publishes it now and
        // posts its own published event with all mentions. isPublished stays false here, so this
        // updated event carries an empty mention set.
        final boolean isPublished = _workstreamDataService.getEntry(editModel.getMessageId()).map(DBWorkstreamMessage::getPublishDate).isPresent();
        if (!isPublished) {
            updateScheduledPublicationDateOrPublishInstantly(msgId, editModel.getScheduledPublishedDate().orElse(null));
        }
        
        _eventBus.post(new MicroblogPostingUpdatedEvent(
                msgId,
                authCtx.getUserId(),
                isPublished ? getAddedMentionedPersons(previousQuillDelta, editModel.getQuillDelta()) : ImmutableSet.of()));
    }
    
    /**
     * Deletes removed drive documents and polls, and passes only those ids to updateAttachments as
     * removed; removed ids of other types are not in that set. Added attachments are saved by the
     * edit processor, together with the cover picture change.
     */
    private void handleAttachmentUpdates(final MicroblogPostingEditModel editModel, final PersonId currentUser) {
        final WorkstreamMessageId messageId = editModel.getMessageId();
        
        final ImmutableSet<ItemId> deletedDocuments = deleteDocuments(editModel.getDeletedAttachments(), currentUser);
        final ImmutableSet<ItemId> deletedPolls = deletePolls(editModel.getDeletedAttachments());
        final ImmutableSet<ItemId> successfullyDeletedAttachments = ImmutableSet.<ItemId> builder().addAll(deletedDocuments).addAll(deletedPolls).build();
        
        final WorkstreamDataService.AttachmentProcessorForEdits attachmentProcessor = getAttachmentProcessorForEditingPost(messageId, currentUser);
        _workstreamDataService.updateAttachments(messageId, editModel.getCoverPictureId(), successfullyDeletedAttachments, editModel.getAddedAttachments(),
                attachmentProcessor);
    }
    
    /**
     * Null leaves the pin state unchanged; TRUE pins and FALSE unpins, stamped with the editor and
     * the current time.
     */
    private void updatePinnedState(final WorkstreamMessageId messageId, final PersonId author, @Nullable final Boolean shouldPin) {
        if (shouldPin == null) {
            return;
        }
        
        _workstreamDataService.updatePinned(messageId, Boolean.TRUE.equals(shouldPin), author, _clock.now());
    }
    
    /**
     * Deletes each distinct drive document through the drive connector and keeps only the ids
     * whose deletion returned true.
     */
    private ImmutableSet<ItemId> deleteDocuments(final ImmutableList<ItemId> itemIds, final PersonId currentUser) {
        return itemIds.stream()
                .distinct()
                .filter(itemId -> itemId.getType().equals(ItemType.DRIVE_DOCUMENT))
                .map(itemId -> (DriveDocumentId) itemId)
                .filter(documentId -> _driveInternalApiConnector.deleteDocument(currentUser, documentId))
                .collect(ImmutableSet.toImmutableSet());
    }
    
    /**
     * Deletes each poll id of type POLL and collects what deletePoll returns for it.
     */
    private ImmutableSet<ItemId> deletePolls(final ImmutableList<ItemId> itemIds) {
        return itemIds.stream()
                .filter(i -> i.getType().equals(ItemType.POLL))
                .map(itemId -> _pollService.deletePoll(new PollId(itemId.asString())))
                .collect(ImmutableSet.toImmutableSet());
    }
    
    /**
     * Like the other processors, except that updateAttachments supplies the origin id at call time
     * and the author is the editing user.
     */
    private WorkstreamDataService.AttachmentProcessorForEdits getAttachmentProcessorForEditingPost(final WorkstreamMessageId editedPostId, final PersonId uploaderId) {
        return (attachments, originId) -> {
            final AttachmentSavingVisitor attachmentSavingVisitor = new AttachmentSavingVisitor(editedPostId, _albumService, _videolinkService,
                    _linkService, uploaderId, originId, _transactionHelper, _driveAttachmentCreator);
            for (Attachment attachment : attachments) {
                attachment.accept(attachmentSavingVisitor);
            }
            return attachments;
        };
    }
    
    /**
     * Scheduled entry point: takes one clock reading, asks the schedule service for messages by
     * that date, and publishes them with that same date.
     */
    @Override
    public void publishScheduledMicroblogPostings() {
        LOG.debug("Checking for new posts to publish...");
        final Date publishDate = _clock.nowDate();
        final ImmutableSet<WorkstreamMessageId> messagesToPublish = _scheduleService.getScheduledByPublishDate(publishDate);
        LOG.debug("Found {} messages to publish.", messagesToPublish.size());
        publishScheduledPosts(messagesToPublish, publishDate);
    }
    
    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getScheduledPublishDatesForMessages(final Set<WorkstreamMessageId> msgIds) {
        return _scheduleService.getScheduledMessagesByMessageIds(msgIds);
    }
    
    /**
     * A given date replaces the schedule; no date publishes the message at once with the current
     * time.
     */
    private void updateScheduledPublicationDateOrPublishInstantly(@Nonnull final WorkstreamMessageId msgId, @Nullable final Date scheduledPublishDate) {
        if (scheduledPublishDate != null) {
            _scheduleService.scheduleWorkstreamMessageForPublication(msgId, scheduledPublishDate);
        } else {
            publishScheduledPosts(ImmutableSet.of(msgId), _clock.nowDate());
        }
    }
    
    /**
     * Publishing and clearing the schedule happen in one transaction, so a message is not left
     * published but still scheduled, or the reverse. Events are posted only after that
     * transaction, from freshly loaded rows, and ids that no longer exist produce no event. Each
     * event lists every mention in the post, because null is passed as the previous delta.
     */
    private void publishScheduledPosts(@Nonnull final Set<WorkstreamMessageId> messageIds, @Nonnull final Date publishDate) {
        _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status -> {
            _workstreamDataService.publish(messageIds, publishDate);
            _scheduleService.removeScheduledPublicationDates(messageIds);
        });
        
        _workstreamDataService.getEntries(messageIds).values().forEach(message -> _eventBus.post(new MicroblogPostingPublishedEvent(
                message.getId(),
                getAddedMentionedPersons(null, message.getAttribute("quill_delta")))));
    }
}
