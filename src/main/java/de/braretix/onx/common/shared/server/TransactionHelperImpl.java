/*
 * Spring service that runs callbacks inside transactions through one TransactionTemplate, built
 * from the bean qualified as transactionManager. It can also defer work until the current
 * transaction commits. Both execute methods hand their callback straight to the template, which
 * begins, commits or rolls back around it.
 */
package de.braretix.onx.common.shared.server;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@ParametersAreNonnullByDefault
public class TransactionHelperImpl implements TransactionHelper {

    /**
     * The transaction template used for executing the callback.
     */
    private final TransactionTemplate _transactionTemplate;

    /**
     * Instantiates a new {@link TransactionHelperImpl}.
     */
    @Autowired
    public TransactionHelperImpl(@Qualifier("transactionManager") PlatformTransactionManager platformTransactionManager) {
        // The template keeps its default settings, so it uses required propagation: a call made
        // inside an active transaction joins that transaction instead of starting a new one.
        _transactionTemplate = new TransactionTemplate(platformTransactionManager);
    }

    @Override
    public <T> T doInTransaction(TransactionCallback<T> transactionCallback) throws TransactionException {
        return _transactionTemplate.execute(transactionCallback);
    }

    @Override
    public void doInTransactionWithoutResult(TransactionCallbackWithoutResult transactionCallback)
            throws TransactionException {
        _transactionTemplate.execute(transactionCallback);
    }

    @Override
    public void doAfterTransaction(AfterTransactionCallback transactionCallback) {
        // Without an active transaction there is no commit to wait for, so the callback runs at
        // once on the caller's thread.
        if (!TransactionSynchronizationManager.isActualTransactionActive()) {
            transactionCallback.doAfterTransaction();
            return;
        }

        // The callback runs only after a successful commit. On rollback afterCommit is never
        // called, so the callback does not run.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {

            @Override
            public void afterCommit() {
                transactionCallback.doAfterTransaction();
            }
        });
    }
}
