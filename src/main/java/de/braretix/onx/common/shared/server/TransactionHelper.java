package de.braretix.onx.common.shared.server;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Runs code inside a transaction or defers it until after commit. The NoResultTransactionCallback
 * overload exists so a lambda can be passed. TransactionCallbackWithoutResult is an abstract class
 * and cannot be a lambda target, so lambdas always resolve to that overload.
 */
@ParametersAreNonnullByDefault
public interface TransactionHelper {

    /**
     * Execute the action specified by the given callback object within a
     * transaction.
     * 
     * <p>
     * Allows for returning a result object created within the transaction,
     * i.e. a domain object or a collection of domain objects. A RuntimeException
     * thrown by the callback is treated as application exception that enforces a
     * rollback.
     * 
     * @param <T>
     *            the result type.
     * @param transactionCallback
     *            a callback object that specifies the transactional action
     * @return a result object returned by the callback, or <code>null</code> if none
     * @throws TransactionException
     *             in case of initialization, rollback, or system errors
     *
     * @see #doInTransactionWithoutResult
     */
    <T> T doInTransaction(TransactionCallback<T> transactionCallback) throws TransactionException;

    /**
     * Execute the action specified by the given callback object within a
     * transaction.
     * 
     * <p>
     * A RuntimeException thrown by the callback is treated as application
     * exception that enforces a rollback.
     * 
     * @param transactionCallback
     *            a callback object that specifies the transactional action
     * @throws TransactionException
     *             in case of initialization, rollback, or system errors
     *
     * @see #doInTransaction(TransactionCallback)
     */
    void doInTransactionWithoutResult(TransactionCallbackWithoutResult transactionCallback)
            throws TransactionException;

    /**
     * Execute the action specified by the given callback object within a
     * transaction.
     * 
     * <p>
     * A RuntimeException thrown by the callback is treated as application
     * exception that enforces a rollback.
     * 
     * @param transactionCallback
     *            a callback object that specifies the transactional action
     * @throws TransactionException
     *             in case of initialization, rollback, or system errors
     *
     * @see #doInTransaction(TransactionCallback)
     */
    default void doInTransactionWithoutResult(NoResultTransactionCallback transactionCallback) {
        // Delegates to doInTransaction, so the same template and rollback handling apply to this
        // overload.
        doInTransaction((status) -> {
            transactionCallback.doInTransaction(status);
            // The callback has no result. This null is what doInTransaction hands back, and it is
            // discarded.
            return null;
        });
    }

    /**
     * Register the given callback object to be executed after the current transaction commits.
     * If no transaction is active, it will be executed immediately. Beware that this
     * is not executed in an Spring Transaction Template using an own transaction! E.g.
     * Hibernate lazy loading will fail in that case.
     * 
     * @param transactionCallback
     *            a callback object called after the the transaction commits.
     *
     * @see #doInTransaction(TransactionCallback)
     */
    void doAfterTransaction(AfterTransactionCallback transactionCallback);

    /**
     * Callback interface for transactional code. Used with TransactionTemplate's
     * execute method, often as anonymous class within a method implementation
     */
    @FunctionalInterface
    public interface NoResultTransactionCallback {

        /**
         * Gets called by TransactionTemplate upon execution of a transaction. Does not need a
         * result object.
         * 
         * @param status
         *            the status of the transaction, used for programmatic rollback
         */
        void doInTransaction(@Nonnull TransactionStatus status);
    }

    /**
     * Callback interface for after transaction code.
     */
    @FunctionalInterface
    public interface AfterTransactionCallback {

        /**
         * Gets called by {@link TransactionHelper#doAfterTransaction(AfterTransactionCallback)} after the transaction has
         * committed.
         */
        void doAfterTransaction();
    }
}
