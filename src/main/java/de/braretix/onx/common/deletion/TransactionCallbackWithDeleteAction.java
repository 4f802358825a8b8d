/*
 * Work run inside the deletion transaction, given the transaction status and the delete action in
 * effect.
 */
package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteAction;

import org.springframework.transaction.TransactionStatus;

@FunctionalInterface
public interface TransactionCallbackWithDeleteAction<T>
{
    T doInTransactionWithDeleteAction(TransactionStatus status, DeleteAction deleteAction);
}
