/*
 * Coordinates deletions: each request opens a transaction, creates a delete action record unless
 * one is already current, cascades the deleted ids through the person deletion handlers, runs the
 * caller's callback, then archives or removes the action. Handlers record deleted ids, server
 * events and commit callbacks in a per-request context, and these are collected into a result that
 * outlives the transaction. Only after the transaction returns are the callbacks run and the
 * events posted, through an AfterCommitCallback that most overloads invoke at once and one hands
 * back to the caller.
 */
package de.braretix.onx.common.deletion;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import jakarta.annotation.PostConstruct;

import java.util.HashSet;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
public class DeletionServiceImpl implements DeletionService, CascadeDeleteService
{
    @Autowired
    private DeleteActionDAO _deleteActionDAO;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private PersonDataDeletionHandler _personDataDeletionHandler;

    @Autowired
    private PersonDeletionHandler _personDeletionHandler;

    @Autowired
    private Settings _settings;

    /**
     * Null until createDeletionHandlersList runs after injection; cascadeDelete skips handlers
     * while it is null. Handlers are called in list order.
     */
    private @Nullable ImmutableList<DeletionHandler> _deletionHandlers;

    /**
     * Carries what the transaction produced out of it, so events and callbacks are acted on only
     * after the transaction call has returned.
     */
    private static final class DeleteTransactionResult<T>
    {
        private final ImmutableList<ServerEvent> _events;
        private final ImmutableList<DeleteTransactionCallback> _callbacks;
        private final T _result;

        /**
         * Used when an existing delete action is reused: no cascade ran, so there are no events or
         * callbacks to pass on.
         */
        public DeleteTransactionResult(final T result)
        {
            this(ImmutableList.of(), ImmutableList.of(), result);
        }

        public DeleteTransactionResult(final ImmutableList<ServerEvent> events,
                                       final ImmutableList<DeleteTransactionCallback> callbacks,
                                       final T result)
        {
            _events = events;
            _callbacks = callbacks;
            _result = result;
        }

        public ImmutableList<ServerEvent> getEvents()
        {
            return _events;
        }

        public T getResult()
        {
            return _result;
        }

        public ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks()
        {
            return _callbacks;
        }
    }

    /**
     * Per-request collector shared by all handlers of one deletion: events and callbacks keep
     * insertion order and duplicates, while deleted ids live in a set, so adding an id twice has
     * no effect.
     */
    private static final class DeletionContextImpl implements DeletionContext
    {
        private final ImmutableList.Builder<ServerEvent> _serverEvents = ImmutableList.builder();
        private final ImmutableList.Builder<DeleteTransactionCallback> _callbacks = ImmutableList.builder();
        private final HashSet<ItemId> _deletedItems = new HashSet<>();
        /**
         * True for ids not yet recorded as deleted; it reads the live set, so ids added later are
         * excluded by later calls.
         */
        private final Predicate<ItemId> _notYetDeletedPredicate = new NullIsFalsePredicate<ItemId>()
        {
            @Override
            protected boolean applySafe(final ItemId input)
            {
                return !DeletionContextImpl.this.isItemDeleted(input);
            }
        };

        ImmutableList<ServerEvent> getServerEvents()
        {
            // Builds a snapshot of the events added so far; events added after this call are not
            // in the returned list.
            return _serverEvents.build();
        }

        ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks()
        {
            return _callbacks.build();
        }

        @Override
        public void addServerEvent(final ServerEvent serverEvent)
        {
            _serverEvents.add(serverEvent);
        }

        @Override
        public void addDeletedItem(final ItemId globalId)
        {
            _deletedItems.add(globalId);
        }

        @Override
        public void addDeletedItems(final Iterable<? extends ItemId> globalIds)
        {
            // Copying through ImmutableSet rejects a null id with a NullPointerException before
            // any id is added, and collapses duplicates.
            _deletedItems.addAll(ImmutableSet.copyOf(globalIds));
        }

        @Override
        public boolean isItemDeleted(final ItemId globalId)
        {
            return _deletedItems.contains(globalId);
        }

        @Override
        public <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(final Iterable<T> globalIds)
        {
            // Keeps the first occurrence of each id not yet deleted, in input order: for [a, b, a]
            // with b deleted the result is {a}.
            return FluentIterable.from(globalIds)
                    .filter(_notYetDeletedPredicate)
                    .toSet();
        }

        @Override
        public void attach(final DeleteTransactionCallback callback)
        {
            _callbacks.add(callback);
        }

        @Override
        public Predicate<ItemId> notYetDeletedPredicate()
        {
            return _notYetDeletedPredicate;
        }
    }

    @PostConstruct
    public void createDeletionHandlersList()
    {
        // Runs after field injection, so both handlers are present; the person data handler is
        // always called before the person handler.
        _deletionHandlers =
                ImmutableList.<DeletionHandler> builder()
                        .add(_personDataDeletionHandler)
                        .add(_personDeletionHandler)
                        .build();
    }

    @Override
    public <T> T deleteInTransactionWithDeleteAction(final ItemId itemToDeleteId,
                                                     final PersonId actorId,
                                                     final DeleteActionDescriptor descriptor,
                                                     final TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        // Uses the given descriptor with no extra items and runs the after-commit work at once
        // before returning the result.
        return deleteInternal(itemToDeleteId, actorId, descriptor, ImmutableSet.of(), transactionCallback)
                .afterCommit();
    }

    @Override
    public <T> T deleteInTransactionWithDeleteAction(final ItemId itemToDeleteId,
                                                     final PersonId actorId,
                                                     final Set<? extends ItemId> additionalItemsToCascade,
                                                     final TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        // Always uses the DEFAULT descriptor, so the item and the extra items are cascaded
        // together.
        return deleteInternal(itemToDeleteId, actorId, DeleteActionDescriptor.DEFAULT, additionalItemsToCascade, transactionCallback)
                .afterCommit();
    }

    @Override
    public <T> T deleteInTransactionWithDeleteAction(final ItemId itemToDeleteId,
                                                     final PersonId actorId,
                                                     final TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        // Delegates with an empty extra set, so only the item itself is cascaded under the DEFAULT
        // descriptor.
        return deleteInTransactionWithDeleteAction(itemToDeleteId, actorId,
                ImmutableSet.of(), transactionCallback);
    }

    @Override
    public <T> AfterCommitCallback<T> deleteInTransactionWithDeleteActionAndReturnCallback(final ItemId itemToDeleteId,
                                                                                           final PersonId actorId,
                                                                                           final TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        // Same work as the delegating overload, but the caller must invoke the returned callback
        // to fire the events and get the result.
        return deleteInternal(itemToDeleteId, actorId, DeleteActionDescriptor.DEFAULT, ImmutableSet.of(), transactionCallback);
    }

    private <T> AfterCommitCallback<T> deleteInternal(final ItemId itemToDeleteId,
                                                      final PersonId actorId,
                                                      final DeleteActionDescriptor descriptor,
                                                      final Set<? extends ItemId> additionalItemsToCascade,
                                                      final TransactionCallbackWithDeleteAction<T> transactionCallback)
    {
        TransactionCallback<DeleteTransactionResult<T>> deletionCallback =
                new TransactionCallback<DeleteTransactionResult<T>>()
                {
                    @Override
                    public DeleteTransactionResult<T> doInTransaction(final TransactionStatus status)
                    {
                        // When the DAO reports a current action, the else branch reuses it: no new
                        // action, no cascade, no archiving or removal, and no events or callbacks
                        // are returned.
                        final DeleteAction currentDeleteAction = _deleteActionDAO.getCurrentDeleteAction();
                        if (currentDeleteAction == null)
                        {
                            // A positive minimum retention time keeps the finished action for
                            // archiving, while zero or less removes it at the end; for example 0
                            // leads to delete and 30 to markDeleteActionAsFinished.
                            final boolean shouldArchive = _settings.getDataRetentionMinimumTime() > 0;

                            DeleteAction deleteAction = createDeleteAction(itemToDeleteId, actorId, descriptor, shouldArchive);

                            DeletionContextImpl context = new DeletionContextImpl();

                            // Only the DEFAULT descriptor cascades; with any other the context
                            // stays empty and the returned result carries no events or callbacks.
                            switch (descriptor)
                            {
                            case DEFAULT:
                                // The union collapses duplicates: item A with extras {A, B}
                                // cascades {A, B}. Handlers run before the caller's callback,
                                // while the delete action already exists.
                                cascadeDelete(Sets.union(ImmutableSet.<ItemId> of(itemToDeleteId), additionalItemsToCascade), context);
                                break;
                            default:
                                break;
                            }

                            // If this throws, the action is neither finished nor removed here and
                            // no result leaves the transaction, so no events are posted.
                            T result = transactionCallback.doInTransactionWithDeleteAction(status, deleteAction);

                            if (shouldArchive)
                            {
                                _deleteActionDAO.markDeleteActionAsFinished(deleteAction.getId());
                            }
                            else
                            {
                                _deleteActionDAO.delete(deleteAction.getId());
                            }

                            // The context's lists are built only now, after every handler has run.
                            return new DeleteTransactionResult<T>(context.getServerEvents(),
                                    context.getDeleteTransactionCallbacks(),
                                    result);
                        }
                        else
                        {
                            // a delete action is already running, reuse it without cascading again
                            T result = transactionCallback.doInTransactionWithDeleteAction(status, currentDeleteAction);
                            return new DeleteTransactionResult<T>(result);
                        }
                    }
                };

        // The returned callback closes over this result; nothing here posts events until it is
        // invoked.
        final DeleteTransactionResult<T> transactionResult = _transactionHelper.doInTransaction(deletionCallback);

        return () -> {
            // Commit callbacks run in attach order before any event is posted; an exception from
            // one stops the remaining callbacks and all events.
            for (DeleteTransactionCallback callback : transactionResult._callbacks)
            {
                callback.afterCommit();
            }

            for (final ServerEvent event : transactionResult.getEvents())
            {
                _eventBus.post(event);
            }

            return transactionResult.getResult();
        };
    }

    private DeleteAction createDeleteAction(final ItemId itemToDeleteId,
                                            final PersonId actorId,
                                            final DeleteActionDescriptor descriptor,
                                            final boolean shouldArchive)
    {
        // The id returned by create is used to reload the stored action; a failed reload aborts
        // with ServiceException, which propagates out of the transaction callback.
        final DeleteActionId deleteActionId = _deleteActionDAO.create(itemToDeleteId, actorId, descriptor, shouldArchive);
        final DeleteAction deleteAction = _deleteActionDAO.getById(deleteActionId);
        if (deleteAction == null)
        {
            throw new ServiceException("Could not create new delete action");
        }
        return deleteAction;
    }

    @Override
    public void cascadeDelete(final Set<? extends ItemId> parentIds,
                              final DeletionContext deletionContext)
    {
        // An empty set returns at once without calling any handler.
        if (!parentIds.isEmpty())
        {
            // Ids are recorded before the handlers run, so a handler that checks the context, or
            // cascades further through this method, already sees the parents as deleted.
            deletionContext.addDeletedItems(parentIds);

            if (_deletionHandlers != null)
            {
                for (DeletionHandler deletionHandler : _deletionHandlers)
                {
                    // Each handler gets the whole parent set and the same shared context.
                    deletionHandler.handleCascadeDelete(parentIds, deletionContext);
                }
            }
        }
    }
}
