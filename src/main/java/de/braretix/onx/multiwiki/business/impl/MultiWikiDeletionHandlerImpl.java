/*
 * Finds the multi-wikis whose parent is one of the entities being deleted and hands them to the
 * cascade delete service. Wiki ids are looked up by parent and reduced to those the deletion
 * context has not yet handled. They are then cascaded within the same context, so their own
 * dependents follow.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.multiwiki.business.MultiWikiDeletionHandler;
import de.braretix.onx.multiwiki.business.MultiWikiReadDataService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiDeletionHandlerImpl implements MultiWikiDeletionHandler
{
    @Autowired
    private MultiWikiReadDataService _multiWikiReadDataService;
    @Autowired
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext)
    {
        // Iterables.filter keeps only EntityId instances, so other ItemId kinds in a mixed parent
        // set are ignored here.
        final ImmutableSet<EntityId> entityIds = ImmutableSet.copyOf(Iterables.filter(parentIds, EntityId.class));
        // With no entity ids there is nothing to look up, so both the query and the cascade are
        // skipped.
        if (CollectionUtil.isEmpty(entityIds))
        {
            return;
        }
        final ImmutableSet<MultiWikiId> multiWikiIdsToDelete =
                deletionContext.filterItemsNotYetDeleted(_multiWikiReadDataService.getWikisByParentIds(entityIds)
                        .values());
        _cascadeDeleteService.cascadeDelete(multiWikiIdsToDelete, deletionContext);
    }
}
