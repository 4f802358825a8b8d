package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The three-argument overload passes an empty additional set, and the set overload uses the
 * DEFAULT descriptor. With the descriptor overload, only DEFAULT triggers the cascade; any other
 * descriptor just records the delete action and runs the callback. If a delete action is already
 * current, none of these create a new one. In that case the callback receives the current action,
 * no cascade runs, the descriptor and additional items are ignored, and no server events or
 * after-commit callbacks are collected. Otherwise the callback runs after the cascade. Afterwards
 * the action is kept as finished when the data retention minimum time is positive, or removed when
 * it is zero or less.
 */
public interface DeletionService
{
    /**
     * Performs the passed {@link TransactionCallbackWithDeleteAction} in the context of a delete
     * action, orchestrating the cascade delete of all items that refer to the passed item id
     * transitively.
     * 
     * @param itemToDeleteId the item id the cascade deletion should be started from.
     * @param actorId the id of the actor that is performing the deletion. If a recursive deletion
     *                occurs, it will be reused and not overwritten.
     * @param transactionCallback the callback that will be called after the delete action was
     *                            successfully created and all cascade deletes were performed. After
     *                            this callback returns the delete action will be marked as complete.
     * 
     * @return the result of the passed transaction callback.
     */
    @Nonnull
    <T> T deleteInTransactionWithDeleteAction(@Nonnull ItemId itemToDeleteId,
                                              @Nonnull PersonId actorId,
                                              @Nonnull TransactionCallbackWithDeleteAction<T> transactionCallback);

    /**
     * Performs the passed {@link TransactionCallbackWithDeleteAction} in the context of a delete
     * action, orchestrating the cascade delete of all items that refer to the passed item id
     * transitively.
     * 
     * @param itemToDeleteId the item id the cascade deletion should be started from.
     * @param actorId the id of the actor that is performing the deletion. If a recursive deletion
     *                occurs, it will be reused and not overwritten.
     * @param additionalItemToCascade a set of items that have a dependency to the item that is
     *                                cascade deleted but where the cascade doesn't start from.
     * @param transactionCallback the callback that will be called after the delete action was
     *                            successfully created and all cascade deletes were performed. After
     *                            this callback returns the delete action will be marked as complete.
     * 
     * @return the result of the passed transaction callback.
     */
    @Nonnull
    <T> T deleteInTransactionWithDeleteAction(@Nonnull ItemId itemToDeleteId,
                                              @Nonnull PersonId actorId,
                                              @Nonnull Set<? extends ItemId> additionalItemToCascade,
                                              @Nonnull TransactionCallbackWithDeleteAction<T> transactionCallback);

    /**
     * Performs the passed {@link TransactionCallbackWithDeleteAction} in the context of a delete
     * action, orchestrating the cascade delete of all items that refer to the passed item id
     * transitively.
     * 
     * @param itemToDeleteId the item id the cascade deletion should be started from.
     * @param actorId the id of the actor that is performing the deletion. If a recursive deletion
     *                occurs, it will be reused and not overwritten.
     * @param descriptor the delete action descriptor describing the action.
     * @param transactionCallback the callback that will be called after the delete action was
     *                            successfully created and all cascade deletes were performed. After
     *                            this callback returns the delete action will be marked as complete.
     * 
     * @return the result of the passed transaction callback.
     */
    @Nonnull
    <T> T deleteInTransactionWithDeleteAction(@Nonnull ItemId itemToDeleteId,
                                              @Nonnull PersonId actorId,
                                              @Nonnull DeleteActionDescriptor descriptor,
                                              @Nonnull TransactionCallbackWithDeleteAction<T> transactionCallback);
}
