package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Interface for all services and handlers that contribute to the deletion chain. The
 * {@link CascadeDeleteService#cascadeDelete(Set, DeletionContext)} method passes the
 * deletion context to all deletion handlers and activates their
 * {@link #handleCascadeDelete(Set, DeletionContext)} method.
 */
public interface DeletionHandler
{
    /**
     * Callback method that will be activated during a cascade deletion.  
     * 
     * @param parentIds the set of {@link ItemId}s that are considered as parent items during a deletion.
     * @param deletionContext the context of the current deletion that determines the items that already have been marked for deletion.
     */
    void handleCascadeDelete(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext deletionContext);
}
