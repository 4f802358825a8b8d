/*
 * Runs a caller's deletion work inside a transaction together with a delete action record,
 * optionally cascading to further items. The overloads differ in whether extra items are cascaded,
 * which descriptor is used, and whether after-commit work runs at once or is handed back to the
 * caller.
 */
package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.CheckReturnValue;

public interface DeletionService
{
    <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId,
                                              PersonId actorId,
                                              TransactionCallbackWithDeleteAction<T> transactionCallback);

    /**
     * The returned callback is the only thing that runs the after-commit callbacks, posts the
     * server events and yields the caller's result, so ignoring it drops all three.
     */
    @CheckReturnValue
    <T> AfterCommitCallback<T> deleteInTransactionWithDeleteActionAndReturnCallback(ItemId itemToDeleteId,
                                                                                    PersonId actorId,
                                                                                    TransactionCallbackWithDeleteAction<T> transactionCallback);

    <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId,
                                              PersonId actorId,
                                              Set<? extends ItemId> additionalItemsToCascade,
                                              TransactionCallbackWithDeleteAction<T> transactionCallback);

    <T> T deleteInTransactionWithDeleteAction(ItemId itemToDeleteId,
                                              PersonId actorId,
                                              DeleteActionDescriptor descriptor,
                                              TransactionCallbackWithDeleteAction<T> transactionCallback);

}
