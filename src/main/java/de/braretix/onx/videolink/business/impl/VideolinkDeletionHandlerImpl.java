/*
 * Cascade-deletion step for videolinks whose parent items are being deleted. It looks up the
 * videolinks under the given parents, skipping any the shared DeletionContext already marks as
 * deleted, and queues an ItemDeletedEvent for each one. It then cascades the deletion to the
 * videolinks' own dependants through CascadeDeleteService, and finally has VideolinkService delete
 * the videolinks. Two builders are filled in step so that the ids and their parents are collected
 * in one pass.
 */
package de.braretix.onx.videolink.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.videolink.business.VideolinkDeletionHandler;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VideolinkDeletionHandlerImpl
        implements
        VideolinkDeletionHandler
{
    @Autowired
    private VideolinkService _videolinkService;

    @Autowired
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext context)
    {
        final ImmutableSet.Builder<VideolinkId> videoIdsToDeleteBuilder = ImmutableSet.builder();
        final ImmutableSet.Builder<GlobalId> parentIdsWithVideosToDeleteBuilder = ImmutableSet.builder();
        // Only GlobalIds can be videolink parents here, and workstream message ids are excluded
        // even though they are GlobalIds. An input with no such ids yields an empty set.
        final Set<? extends GlobalId> globalIds = FluentIterable.from(parentIds)
                .filter(GlobalId.class)
                .filter(Predicates.not(Predicates.instanceOf(WorkstreamMessageId.class)))
                .toSet();
        // Fills both builders as a side effect. They are built only after the loop, so every
        // parent's videolinks are included.
        handleCascadeDeleteByParent(globalIds, context, videoIdsToDeleteBuilder, parentIdsWithVideosToDeleteBuilder);

        final ImmutableSet<VideolinkId> videoIdsToDelete = videoIdsToDeleteBuilder.build();

        // Dependants of the videolinks are cascaded before the videolinks themselves are deleted,
        // using the same context.
        _cascadeDeleteService.cascadeDelete(videoIdsToDelete, context);

        // The parent set holds only parents that contributed at least one videolink that was not
        // already deleted. For parent P with videos V1, already deleted, and V2, both P and V2 are
        // passed; if P had only V1, it would be left out.
        _videolinkService.deleteDependentVideolinks(videoIdsToDelete,
                                                    parentIdsWithVideosToDeleteBuilder.build(),
                                                    context);
    }

    private void addVideolinkToContext(@Nonnull final VideolinkId videolinkId,
                                       @Nonnull final GlobalId parentId,
                                       @Nonnull final DeletionContext context,
                                       @Nonnull final ImmutableSet.Builder<VideolinkId> videoIdsToDeleteBuilder,
                                       @Nonnull final ImmutableSet.Builder<GlobalId> parentIdsWithVideosToDeleteBuilder)
    {
        // Skipping videolinks already in the context avoids deleting them twice or firing a second
        // event. ImmutableSet.Builder also ignores repeated adds, so a videolink reached through
        // two parents is listed once while both parents are recorded.
        if (!context.isItemDeleted(videolinkId))
        {
            videoIdsToDeleteBuilder.add(videolinkId);
            parentIdsWithVideosToDeleteBuilder.add(parentId);
            // The event is queued on the context rather than published here, so it travels with
            // the rest of the deletion.
            context.addServerEvent(new ItemDeletedEvent(videolinkId));
        }
    }

    private void handleCascadeDeleteByParent(@Nonnull final Set<? extends GlobalId> globalIds,
                                             @Nonnull final DeletionContext context,
                                             @Nonnull final ImmutableSet.Builder<VideolinkId> videoIdsToDeleteBuilder,
                                             @Nonnull final ImmutableSet.Builder<GlobalId> parentIdsWithVideosToDeleteBuilder)
    {
        // The multimap can map one parent to several videolinks, and each pair is handled
        // separately in the loop.
        final ImmutableSetMultimap<GlobalId, VideolinkId>
                videoLinks = _videolinkService.getVideolinkIdsByParentIds(globalIds);
        for (final Map.Entry<GlobalId, VideolinkId> entry : videoLinks.entries())
        {
            addVideolinkToContext(entry.getValue(),
                                  entry.getKey(),
                                  context,
                                  videoIdsToDeleteBuilder,
                                  parentIdsWithVideosToDeleteBuilder);
        }
    }
}
