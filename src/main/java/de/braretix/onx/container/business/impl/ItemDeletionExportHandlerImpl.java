/*
 * Handles a cascade delete by passing the deleted parent ids on to the item publish service, which
 * announces them as deletions. Only entity ids and workstream message ids are passed on; other
 * item id types are dropped. The deletion context is not read.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.Sets;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.ItemDeletionExportHandler;
import de.braretix.onx.container.business.ItemPublishService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ItemDeletionExportHandlerImpl implements ItemDeletionExportHandler
{
    private final ItemPublishService _itemEventPublishService;

    @Autowired
    public ItemDeletionExportHandlerImpl ( ItemPublishService itemEventPublishService )
    {
        _itemEventPublishService = itemEventPublishService;
    }

    @Override
    public void handleCascadeDelete ( Set<? extends ItemId> parentIds, DeletionContext deletionContext )
    {
        // Sets.filter returns a live filtered view of parentIds rather than a copy, so the
        // publisher iterates the matching ids directly.
        _itemEventPublishService.publishItemDeletions(
                Sets.filter( parentIds, ItemDeletionExportHandlerImpl::shouldBePublished ) );
    }

    private static boolean shouldBePublished ( ItemId itemId )
    {
        // The check is on the runtime class of the id, so any other ItemId subtype is left out of
        // publishing.
        return itemId instanceof EntityId || itemId instanceof WorkstreamMessageId;
    }
}
