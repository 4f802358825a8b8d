package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteAction;

import javax.annotation.Nonnull;

import org.springframework.transaction.TransactionStatus;

/**
 * Analog to {@link org.springframework.transaction.support.TransactionCallback} but we have access
 * to the {@link DeleteAction} that is responsible for the deletion.
 */
@FunctionalInterface
public interface TransactionCallbackWithDeleteAction<T>
{
    /**
     * Gets called within a transaction context.
     * 
     * @param status associated transaction status.
     * @param deleteAction the delete action that is performing the deletion.
     * 
     * @return a result object.
     */
    @Nonnull
    T doInTransactionWithDeleteAction(@Nonnull TransactionStatus status,
                                      @Nonnull DeleteAction deleteAction);
}
