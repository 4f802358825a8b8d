package de.braretix.onx.common.deletion;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.ItemId;

/**
 * Collects state for one delete transaction: deleted ids, server events and after-commit
 * callbacks.
 */
public interface DeletionContext
{

    /**
     * Post a server event transactionally. The events will be only posted to the event bus if the
     * deletion action is successfully committed in the database.
     */
    void addServerEvent(ServerEvent serverEvent);

    /**
     * Remember that the item with the given UUID is being deleted. Deletion handlers are usually
     * not allowed to operate on already deleted items. So in order to check for deleted items,
     * deletion handlers should first check if an item is still in the database and then check if
     * the item is not in the current delete context with one of the two methods provided in this
     * {@link DeletionContext}.
     */
    void addDeletedItem(ItemId globalId);

    /**
     * Calls {@link #addDeletedItem(ItemId)} for every UUID in the given Iterable.
     *
     * @see #addDeletedItem(ItemId)
     * @see #isItemDeleted(ItemId)
     */
    void addDeletedItems(Iterable<? extends ItemId> globalIds);

    /**
     * Checks if the item with the given UUID will has already been scheduled for deletion in this
     * context.
     */
    boolean isItemDeleted(ItemId globalId);

    /**
     * Filters the given list of UUIDs and returns the UUIDs of all items which have not yet been
     * added to this context using {@link #addDeletedItem(ItemId)} or {@link #addDeletedItems(Iterable)}.
     */
    <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(Iterable<T> globalIds);

    /**
     * DeletionServiceImpl runs attached callbacks only after the delete transaction has committed.
     * They run in attach order, before any server event is posted.
     */
    void attach(final DeleteTransactionCallback callback);

    /**
     * @return a predicate which tests if an item has not yet been added for deletion to this conetxt
     */
    Predicate<ItemId> notYetDeletedPredicate();

}
