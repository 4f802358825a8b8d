/*
 * Runs a deletion inside one transaction and dispatches the cascade to a fixed, ordered list of
 * deletion handlers. Inside the transaction it looks up the current delete action. If there is
 * none, it creates one, cascades through the handlers with a fresh context when the descriptor is
 * DEFAULT, and runs the caller's callback. It then either marks the action finished or removes it,
 * and carries the collected events and after-commit callbacks out of the transaction. If a delete
 * action already exists, the call reuses it and adds no cascade, events or callbacks of its own.
 * After the transaction helper returns, attached callbacks run first and server events are posted
 * second.
 */
package de.braretix.onx.common.deletion;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.album.business.AlbumDeletionHandler;
import de.braretix.onx.album.business.AlbumImageDeletionHandler;
import de.braretix.onx.comments.business.CommentsDeletionHandler;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.DriveChangeDeletionHandler;
import de.braretix.onx.container.business.EntityDeletionHandler;
import de.braretix.onx.container.business.EntityMemberDeletionHandler;
import de.braretix.onx.container.business.EntityVersionDeletionHandler;
import de.braretix.onx.container.business.ItemDeletionExportHandler;
import de.braretix.onx.container.business.impl.EntityRecommendationDeletionHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeDeletionHandler;
import de.braretix.onx.multiwiki.business.MultiWikiDeletionHandler;
import de.braretix.onx.multiwiki.business.MultiWikiVersionDeletionHandler;
import de.braretix.onx.person.business.FriendsDeletionHandler;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.person.business.PersonTenantDeletionHandler;
import de.braretix.onx.person.business.ProfileComponentsDeletionHandler;
import de.braretix.onx.person.business.StartpageItemDeletionHandler;
import de.braretix.onx.raweditor.business.RawEditorDeletionHandler;
import de.braretix.onx.security.oauth.business.OAuthTokenDeletionHandler;
import de.braretix.onx.survey.business.SurveyDeletionHandler;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.videolink.business.VideolinkDeletionHandler;
import de.braretix.onx.wikieditor.business.WikiEditorDeletionHandler;
import de.braretix.onx.wikieditor.business.WikiEditorVersionDeletionHandler;
import de.braretix.onx.workstream.business.WorkstreamMessageDeletionHandler;
import de.braretix.onx.workstream.business.WorkstreamReadDeletionHandler;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * One Spring bean serves every caller, so per-deletion state lives only in DeletionContextImpl
 * instances. The fields hold only injected collaborators and the handler list, which is built
 * once.
 */
@Service
@ParametersAreNonnullByDefault
public class DeletionServiceImpl implements DeletionService, CascadeDeleteService
{
    /**
     * Used to look up the current delete action, create one and read it back, and finally mark it
     * finished or delete it.
     */
    @Autowired
    private DeleteActionDAO _deleteActionDAO;
    
    /**
     * Runs deletionCallback and hands back its DeleteTransactionResult; everything after that call
     * happens outside the callback.
     */
    @Autowired
    private TransactionHelper _transactionHelper;
    
    /**
     * Events reach this bus only after the transaction helper has returned normally.
     */
    @Autowired
    private JCEventBus _eventBus;
    
    /** Deletion handlers **/
    
    @Autowired
    private EntityDeletionHandler _entityDeletionHandler;
    
    /**
     * Each handler field is read only in createDeletionHandlersList; the order of the builder
     * calls there, not the order of these fields, decides the order in which handlers run.
     */
    @Autowired
    private EntityMemberDeletionHandler _entityMemberDeletionHandler;
    
    @Autowired
    private EntityVersionDeletionHandler _entityVersionDeletionHandler;
    
    @Autowired
    private VideolinkDeletionHandler _videolinkDeletionHandler;
    
    @Autowired
    private AlbumImageDeletionHandler _albumImageDeletionHandler;
    
    @Autowired
    private WorkstreamMessageDeletionHandler _workstreamMessageDeletionHandler;
    
    @Autowired
    private CommentsDeletionHandler _commentsDeletionHandler;
    
    @Autowired
    private LikeDeletionHandler _likeDeletionHandler;
    
    @Autowired
    private StartpageItemDeletionHandler _startpageItemDeletionHandler;
    
    @Autowired
    private ProfileComponentsDeletionHandler _profileItemDeletionHandler;
    
    @Autowired
    private AlbumDeletionHandler _albumDeletionHandler;
    
    @Autowired
    private FriendsDeletionHandler _friendsDeletionHandler;
    
    @Autowired
    private WikiEditorDeletionHandler _wikiEditorDeletionHandler;
    
    @Autowired
    private WikiEditorVersionDeletionHandler _wikiEditorVersionDeletionHandler;

    @Autowired
    private RawEditorDeletionHandler _rawEditorDeletionHandler;
    
    @Autowired
    private MultiWikiVersionDeletionHandler _multiWikiVersionDeletionHandler;

    @Autowired
    private DriveChangeDeletionHandler _driveChangeDeletionHandler;

    @Autowired
    private SurveyDeletionHandler _surveyDeletionHandler;

    @Autowired
    private MultiWikiDeletionHandler _multiWikiDeletionHandler;

    @Autowired
    private PersonDataDeletionHandler _personDataDeletionHandler;
    
    @Autowired
    private EntityRecommendationDeletionHandler _entityRecommendationDeletionHandler;
    
    @Autowired
    private WorkstreamReadDeletionHandler _workstreamReadDeletionHandler;
    
    @Autowired
    private OAuthTokenDeletionHandler _oauthTokenDeletionHandler;
    
    @Autowired
    private ItemDeletionExportHandler _itemDeletionExportHandler;
    
    @Autowired
    private PersonDeletionHandler _personDeletionHandler;
    
    /**
     * Added last to the handler list, so it runs after every other handler for the same parent
     * ids.
     */
    @Autowired
    private PersonTenantDeletionHandler _personTenantDeletionHandler;
    
    /** Settings **/
    
    @Autowired
    private Settings _settings;
    
    /** Fields **/
    
    private ImmutableList<DeletionHandler> _deletionHandlers;
    
    /**
     * Carries the caller's result together with the events and callbacks gathered during the
     * cascade out of the transaction callback, so they can be acted on once the transaction helper
     * returns.
     */
    private static final class DeleteTransactionResult<T>
    {
        private final ImmutableList<ServerEvent> _events;
        /**
         * Read directly as a field in deleteInternal rather than through
         * getDeleteTransactionCallbacks; both give the same list.
         */
        private final ImmutableList<DeleteTransactionCallback> _callbacks;
        private final T _result;
        
        /**
         * Used for the nested case: empty lists mean the caller of deleteInternal neither runs
         * callbacks nor posts events for this call.
         */
        public DeleteTransactionResult(@Nonnull T result)
        {
            this(ImmutableList.of(), ImmutableList.of(), result);
        }
        
        public DeleteTransactionResult(@Nonnull ImmutableList<ServerEvent> events,
                                       @Nonnull ImmutableList<DeleteTransactionCallback> callbacks,
                                       @Nonnull T result)
        {
            super();
            this._events = events;
            this._callbacks = callbacks;
            this._result = result;
        }

        @Nonnull
        public ImmutableList<ServerEvent> getEvents()
        {
            return _events;
        }
        
        @Nonnull
        public T getResult()
        {
            return _result;
        }
        
        @Nonnull
        public ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks()
        {
            return _callbacks;
        }
    }
    
    /**
     * Per-deletion state: deleted ids, queued events and after-commit callbacks. It has no
     * locking, and one instance is created for each top-level deletion.
     */
    private static final class DeletionContextImpl implements DeletionContext
    {
        /**
         * Builders keep insertion order; each build() returns a list of everything added so far.
         */
        private final ImmutableList.Builder<ServerEvent>
        _serverEvents = ImmutableList.builder();
        
        private final ImmutableList.Builder<DeleteTransactionCallback>
        _callbacks = ImmutableList.builder();

        /**
         * Membership relies on ItemId equals and hashCode, so adding the same id twice leaves one
         * entry.
         */
        private final HashSet<ItemId> _deletedItems = new HashSet<>();

        /**
         * Negates isItemDeleted against the live set, so ids added later are excluded by later
         * uses of the same predicate instance.
         */
        private final Predicate<ItemId>
        _notYetDeletedPredicate =
            new NullIsFalsePredicate<ItemId>()
            {
                @Override
                protected boolean applySafe(ItemId input)
                {
                    return !isItemDeleted(input);
                }
            };

        @Nonnull
        ImmutableList<ServerEvent> getServerEvents()
        {
            // Called once per top-level deletion, after the caller's callback has run.
            return _serverEvents.build();
        }
        
        @Nonnull
        ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks()
        {
            return _callbacks.build();
        }

        @Override
        public void addServerEvent(ServerEvent serverEvent)
        {
            _serverEvents.add(serverEvent);
        }
        
        @Override
        public void addDeletedItem(ItemId globalId)
        {
            _deletedItems.add(globalId);
        }

        @Override
        public void addDeletedItems(Iterable<? extends ItemId> globalIds)
        {
            // The input is iterated once into an ImmutableSet first; a null element makes
            // ImmutableSet.copyOf throw before any id is added.
            _deletedItems.addAll(ImmutableSet.copyOf(globalIds));
        }

        @Override
        public boolean isItemDeleted(ItemId globalId)
        {
            return _deletedItems.contains(globalId);
        }
        
        @Override
        public <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(Iterable<T> globalIds)
        {
            // Example: with a already recorded, input [a, b, c, b] yields {b, c}, because the
            // filter drops a and toSet drops the repeated b while keeping first-seen order.
            return FluentIterable.from(globalIds)
                                 .filter(_notYetDeletedPredicate)
                                 .toSet();
        }

        @Override
        public void attach(DeleteTransactionCallback callback)
        {
            // Attached callbacks run in attach order, after the transaction helper returns and
            // before any server event is posted.
            _callbacks.add(callback);
        }

        @Override
        public Predicate<ItemId> notYetDeletedPredicate()
        {
            // Always the same instance, so callers can keep it and still see ids recorded
            // afterwards.
            return _notYetDeletedPredicate;
        }
    }
    
    /**
     * Runs after injection, so every handler field is set; ImmutableList.builder throws on a null
     * element, so a missing handler fails here. This order is the order used by cascadeDelete.
     */
    @PostConstruct
    public void createDeletionHandlersList()
    {
        _deletionHandlers = ImmutableList.<DeletionHandler>builder()
                                         .add(_entityDeletionHandler)
                                         .add(_entityMemberDeletionHandler)
                                         .add(_entityVersionDeletionHandler)
                                         .add(_videolinkDeletionHandler)
                                         .add(_albumImageDeletionHandler)
                                         .add(_workstreamMessageDeletionHandler)
                                         .add(_commentsDeletionHandler)
                                         .add(_likeDeletionHandler)
                                         .add(_startpageItemDeletionHandler)
                                         .add(_profileItemDeletionHandler)
                                         .add(_albumDeletionHandler)
                                         .add(_friendsDeletionHandler)
                                         .add(_wikiEditorDeletionHandler)
                                         .add(_wikiEditorVersionDeletionHandler)
                                         .add(_rawEditorDeletionHandler)
                                         .add(_multiWikiVersionDeletionHandler)
                                         .add(_driveChangeDeletionHandler)
                                         .add(_surveyDeletionHandler)
                                         .add(_multiWikiDeletionHandler)
                                         .add(_personDataDeletionHandler)
                                         .add(_entityRecommendationDeletionHandler)
                                         .add(_workstreamReadDeletionHandler)
                                         .add(_oauthTokenDeletionHandler)
                                         .add(_itemDeletionExportHandler)
                                         .add(_personDeletionHandler)
                                         .add(_personTenantDeletionHandler)
                                         .build();
    }
    
    /**
     * Uses the caller's descriptor with no additional ids. Unless the descriptor is DEFAULT,
     * nothing is cascaded.
     */
    @Override
    public <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId,
                                                     PersonId actorId,
                                                     DeleteActionDescriptor descriptor,
                                                     TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        return deleteInternal(itemToDeleteId,
                              actorId,
                              descriptor,
                              ImmutableSet.of(),
                              transactionCallback);
    }
    
    /**
     * Always uses the DEFAULT descriptor, so both the item and the additional ids are cascaded.
     */
    @Override
    public <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId,
                                                     PersonId actorId,
                                                     Set<? extends ItemId> addionalItemsToCascade,
                                                     TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        return deleteInternal(itemToDeleteId,
                              actorId,
                              DeleteActionDescriptor.DEFAULT,
                              addionalItemsToCascade,
                              transactionCallback);
    }
    
    /**
     * Routes through the set overload with an empty set, which means DEFAULT descriptor and a
     * cascade of the single item.
     */
    @Override
    public <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId, 
                                                     PersonId actorId,
                                                     TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        return deleteInTransactionWithDeleteAction(itemToDeleteId,
                                                   actorId,
                                                   ImmutableSet.of(),
                                                   transactionCallback);
    }
    
    @Nonnull
    private <T> T deleteInternal(ItemId itemToDeleteId,
                                 PersonId actorId,
                                 DeleteActionDescriptor descriptor,
                                 Set<? extends ItemId> additionalItemsToCascade,
                                 TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        // All database work for the deletion happens in this callback, so handler changes, the
        // caller's work and the delete action bookkeeping share one transaction.
        TransactionCallback<DeleteTransactionResult<T>>
        deletionCallback =
            new TransactionCallback<DeleteTransactionResult<T>>()
            {
                @Override
                public DeleteTransactionResult<T> doInTransaction(TransactionStatus status)
                {
                    // A non-null result means this call is nested inside a deletion that already
                    // owns a delete action.
                    DeleteAction
                    currentDeleteAction =
                        _deleteActionDAO.getCurrentDeleteAction();
                    
                    if (currentDeleteAction == null)
                    {
                        // Example: a minimum retention time of 0 gives false, so the action record
                        // is deleted at the end; a value of 30 gives true, so the record is kept
                        // and marked finished.
                        boolean shouldArchive = _settings.getDataRetentionMinimumTime() > 0;
                        
                        DeleteAction
                        deleteAction =
                            createDeleteAction(itemToDeleteId,
                                               actorId,
                                               descriptor,
                                               shouldArchive);
                        
                        // A fresh context per top-level deletion, so ids recorded by an earlier
                        // deletion never filter out ids in this one.
                        DeletionContextImpl
                        context = new DeletionContextImpl();
                        
                        // Only DEFAULT triggers the cascade. Any other descriptor still creates
                        // the delete action and runs the caller's callback, but no handler is
                        // called.
                        switch (descriptor)
                        {
                            case DEFAULT:
                            {
                                // Sets.union is a view with duplicates counted once. Example: item
                                // X with additional ids {Y, X} gives parents {X, Y}.
                                cascadeDelete(Sets.union(ImmutableSet.of(itemToDeleteId), additionalItemsToCascade),
                                              context);
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                        
                        // Runs after the cascade, so the caller works against data the handlers
                        // have already changed in the same transaction.
                        T result = transactionCallback.doInTransactionWithDeleteAction(status, deleteAction);
                        
                        // Both branches use the id of the action created above; shouldArchive is
                        // the value captured before the cascade, not re-read.
                        if (shouldArchive)
                        {
                            _deleteActionDAO.markDeleteActionAsFinished(deleteAction.getId());
                        }
                        else
                        {
                            _deleteActionDAO.delete(deleteAction.getId());
                        }
                        
                        // Builds snapshots of the events and callbacks collected so far; the
                        // context is not used after this.
                        return new DeleteTransactionResult<>(context.getServerEvents(),
                                                             context.getDeleteTransactionCallbacks(),
                                                             result);
                    }
                    else
                    {
                        // A deletion is already running: reuse its delete action without cascading again
                        T result = transactionCallback.doInTransactionWithDeleteAction(status, currentDeleteAction);
                        // Nothing is cascaded, posted or attached here; the outer deletion that
                        // owns currentDeleteAction still decides whether it is finished or
                        // deleted.
                        return new DeleteTransactionResult<>(result);
                    }
                }
            };
        
        DeleteTransactionResult<T>
        transactionResult =
            _transactionHelper.doInTransaction(deletionCallback);
        
        // Reached only if doInTransaction returns normally; an exception propagates past both
        // loops, so no callback runs and no event is posted.
        for (DeleteTransactionCallback callback : transactionResult._callbacks)
        {
            callback.afterCommit();
        }

        // Posted in the order handlers added them, after every after-commit callback has finished.
        for (ServerEvent event : transactionResult.getEvents())
        {
            _eventBus.post(event);
        }
        
        return transactionResult.getResult();
    }
    
    /**
     * Creates the record and then reads it back by id; a null read-back is turned into a
     * ServiceException, which aborts the surrounding transaction callback.
     */
    @Nonnull
    private DeleteAction createDeleteAction(ItemId itemToDeleteId,
                                            PersonId actorId,
                                            DeleteActionDescriptor descriptor,
                                            boolean shouldArchive)
    {
        DeleteActionId
        deleteActionId = _deleteActionDAO.create(itemToDeleteId, actorId, descriptor, shouldArchive);
        
        DeleteAction deleteAction = _deleteActionDAO.getById(deleteActionId);
        if (deleteAction == null)
        {
            throw new ServiceException("Could not create new delete action");
        }

        return deleteAction;
    }

    @Override
    public void cascadeDelete(Set<? extends ItemId> parentIds,
                              DeletionContext deletionContext)
    {
        // An empty set returns at once: no ids are recorded and no handler is called.
        if (!parentIds.isEmpty())
        {
            // Parents are recorded before any handler runs, so a handler that filters with this
            // context already sees them as deleted.
            deletionContext.addDeletedItems(parentIds);
            
            // Every handler is called with the same parent set and context, in the fixed order
            // built at startup.
            for (DeletionHandler handler : _deletionHandlers)
            {
                handler.handleCascadeDelete(parentIds, deletionContext);
            }
        }
    }
}
