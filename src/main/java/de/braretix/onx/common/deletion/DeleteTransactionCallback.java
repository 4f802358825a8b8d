package de.braretix.onx.common.deletion;

/**
 * Callback that is executed after the transaction in which the {@link DeletionContext}
 * was created was successfully committed. During a deletion the cascade is activated (i.e.
 * all resources that depend on the deleted object are removed), and some of these deletions
 * cannot be undone (e.g. because they were happened at an external resource like google drive).
 * <p>
 * This callback is a possibility attach code that performs these irreversible actions to the
 * transaction and guarantee that irreversible actions are only performed if the transaction
 * was successful.
 * </p> 
 */
@FunctionalInterface
public interface DeleteTransactionCallback
{
    /**
     * Shared no-op for callers that must attach a callback but have no irreversible work to defer.
     */
    public static final DeleteTransactionCallback
        DO_NOTHING_CALLBACK = new DeleteTransactionCallback()
        {
            @Override
            public void afterCommit()
            {
                // Do nothing
            }
        };
    
    /**
     * DeletionServiceImpl runs these after its transaction helper returns and before posting
     * server events. An exception here stops later callbacks and all events.
     */
    void afterCommit();
}
