package de.braretix.onx.common.deletion;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * The deletion context that is passed around during a cascade deletion.
 */
public interface DeletionContext
{
    /**
     * Enqueue an event that is sent after the whole deletion has been successfully commited.
     * 
     * @param serverEvent the server event to be pushed after the deletion has been commited.
     */
    void addServerEvent(@Nonnull ServerEvent serverEvent);
    
    /**
     * Add the passed {@link ItemId} to the list of deleted items.
     * 
     * @param globalId the item id of the item that is deleted.
     */
    void addDeletedItem(@Nonnull ItemId globalId);

    /**
     * Add the passed {@link ItemId}s to the list of deleted items.
     * 
     * @param globalIds the item ids of the items that are deleted.
     */
    void addDeletedItems(@Nonnull Iterable<? extends ItemId> globalIds);

    /**
     * Returns {@code true} if the passed {@link ItemId} belongs to an item that is already marked for deletion.
     * 
     * @param globalId the item id that is checked for containment.
     */
    boolean isItemDeleted(@Nonnull ItemId globalId);
    
    /**
     * Filters the passed iterable of ids to those ids who's belonging items have not yet been
     * marked for deletion.
     * 
     * @param globalIds the ids to be filtered.
     */
    @Nonnull
    <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(@Nonnull Iterable<T> globalIds);
    
    /**
     * Attaches the passed callback to the transaction and executes it after a successful commit.
     * 
     * @param callback the callback that is attached to the current transaction.
     */
    void attach(@Nonnull DeleteTransactionCallback callback);
    
    /**
     * A predicate that excludes {@code globalIds} that have already been registered with
     * {@link #addDeletedItem(ItemId)} or {@link #addDeletedItems(Iterable)}.
     *
     * @return the predicate.
     */
    @Nonnull
    Predicate<ItemId> notYetDeletedPredicate();
}
