/*
 * Runs cascade deletion for a set of parent ids, recording them in the given deletion context.
 */
package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

public interface CascadeDeleteService
{
    void cascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext);
}
