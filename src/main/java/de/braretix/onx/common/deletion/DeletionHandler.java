package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

/**
 * Interface for a general purpose delete handler. Functions implementing this interface
 * are responsible to delete objects potentially belonging to the currently deleted objects.
 *
 * Implementing this interface is necessary and sufficient in order to become part of the deletion process.
 * Deletion handlers may be called for the same parents multiple times.
 */
public interface DeletionHandler
{

    /**
     * Deletion handlers can register cleanups to be run at the end of the delete transaction
     * by adding {@link DeleteTransactionCallback}s to the {@link DeletionContext}. This should be
     * used, if any objects need to be deleted, in which case the {@link DeletionContext} won't
     * contain sufficient information to do so.
     *
     * @param parentIds A never-null, potentially empty collection of ids of objects to delete
     *            If an ID was already processed by this listener, it might be passed again.
     */
    void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext);
}
