package de.braretix.onx.common.shared.server;

import javax.annotation.Nonnull;

/**
 * A callback, which can be used in an
 * {@link TransactionHelper#doInTransaction(TransactionCallback)} transaction
 * block. The method returns it's result <i>after</i> the transaction has been
 * committed.
 * 
 * @param <T>
 *            the type of this callback's result.
 */
@FunctionalInterface
public interface AfterCommitCallback<T> {

    /**
     * Returns the result of this callback after the transaction has been
     * committed.
     * 
     * @return the result.
     */
    @Nonnull
    T afterCommit();
}
