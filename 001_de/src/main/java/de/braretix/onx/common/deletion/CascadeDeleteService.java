package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * DeletionServiceImpl implements this by handing the parent ids to every registered
 * DeletionHandler in a fixed order. An empty set does nothing.
 */
public interface CascadeDeleteService
{
    /**
     * Deletes all parent entities and their children through calling cascade delete deleting
     * all items that are related to the parent ids.
     * 
     * @param parentIds the parent entities to be deleted including all child entities.
     * @param deletionContext the context that is passed around during a cascade deletion.
     */
    void cascadeDelete(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext deletionContext);
}
