/*
 * Cascades the deletion of parent items to the workstream messages that depend on them. Messages
 * that originate from a parent or reference it by attribute are gathered in one path. Messages
 * that lose their last attachment are gathered in another. The two sets are deleted together
 * through the cascade service and dependent-message removal, and pinned hide dates of the parents
 * are cleared afterwards. The shared DeletionContext filters ids already deleted, records new
 * deletions and collects the server events raised along the way.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.events.WorkstreamModuleDeletedEvent;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamMessageDeletionHandler;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkstreamMessageDeletionHandlerImpl implements WorkstreamMessageDeletionHandler {

  @Autowired
  private WorkstreamService _workstreamService;

  @Autowired
  private WorkstreamDataService _workstreamDataService;

  @Autowired
  private CascadeDeleteService _cascadeDeleteService;

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext context) {
    final ImmutableSet<WorkstreamMessageId> messageIdsToDeleteByAttributes = handleDeleteMessagesByOriginAndAttributes(parentIds, context);
    // Only GlobalId parents can be attachments, so other ItemId kinds are dropped before the
    // attachment lookup.
    final Set<WorkstreamMessageId> messageIdsToDeleteByAttachments = handleDeleteMessagesByAttachment(
        FluentIterable.from(parentIds)
            .filter(GlobalId.class).toSet(), context);

    // A message found by both paths appears once: for attribute ids {m1,m2} and attachment ids
    // {m2,m3}, the union is {m1,m2,m3}.
    final Set<WorkstreamMessageId> messageIdsToDelete = Sets.union(messageIdsToDeleteByAttachments, messageIdsToDeleteByAttributes);
    // Deletion runs on the messages, but pinned hide dates are removed by the original parent ids,
    // not by message ids.
    _cascadeDeleteService.cascadeDelete(messageIdsToDelete, context);
    _workstreamService.deleteDependentMessages(messageIdsToDelete, context);
    _workstreamDataService.deletePinnedHideDatesByOrigins(parentIds);
  }

  @Nonnull
  private ImmutableSet<WorkstreamMessageId> handleDeleteMessagesByOriginAndAttributes(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext context) {

    final ImmutableSet<WorkstreamMessageId> originMessageIds = _workstreamService.getWorkstreamMessageIdsByOrigins(parentIds);
    final ImmutableSet<WorkstreamMessageId> attributeMessageIds = _workstreamService.getWorkstreamMessageIdsByAttributes(parentIds);
    final ImmutableSet<WorkstreamMessageId> messageIdsToDelete = context.filterItemsNotYetDeleted(Sets.union(originMessageIds, attributeMessageIds));
    context.addDeletedItems(messageIdsToDelete);
    if (!messageIdsToDelete.isEmpty()) {
      context.addServerEvent(new WorkstreamModuleDeletedEvent(messageIdsToDelete));
    }

    return messageIdsToDelete;
  }

  @Nonnull
  private Set<WorkstreamMessageId> handleDeleteMessagesByAttachment(@Nonnull Set<? extends GlobalId> parentIds, DeletionContext context) {

    final ImmutableMap<ItemId, WorkstreamMessageId> messageIds = _workstreamService.getWorkstreamEntryIdsByAttachments(parentIds);
    // Messages are loaded in one batch for the type check below; every id in the attachment map
    // must resolve here, or the get at the type check yields null.
    final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> messages = _workstreamService
        .getWorkstreamEntries(ImmutableSet.copyOf(messageIds.values()));
    final Set<WorkstreamMessageId> messagesToCheck = Sets.newHashSet();

    // Detach events are buffered locally and copied into the deletion context once all detaches
    // are done.
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    for (Map.Entry<ItemId, WorkstreamMessageId> entry : messageIds.entrySet()) {
      _workstreamService.detachAttachment(entry.getValue(), entry.getKey(), eventCollector);
      if (!_workstreamService.keepMessageWithNoAttachments(messages.get(entry.getValue()).getType())) {
        messagesToCheck.add(entry.getValue());
      }
    }
    for (ServerEvent serverEvent : eventCollector.getEvents()) {
      context.addServerEvent(serverEvent);
    }

    // This query runs after detaching, so the removed parents no longer count. For example, a
    // message with attachments a (deleted) and b still has b and is therefore not returned.
    final ImmutableListMultimap<WorkstreamMessageId, ItemId> attachedItems = _workstreamDataService.getAttachedItemIds(messagesToCheck);

    return Sets.difference(messagesToCheck, attachedItems.keySet());
  }

}
