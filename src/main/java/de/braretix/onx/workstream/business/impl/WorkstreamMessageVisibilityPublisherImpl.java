/*
 * Keeps the item privacy producer's read rules for workstream messages up to date. Scheduled posts
 * under an entity get a read rule equal to that entity's document-write permission expression.
 * Publication of a microblog posting, deletion of a message item, or a bulk call for published
 * posts removes a message's entry through sendDelete. Each send path returns early while the
 * producer is not ready, and those ids are dropped rather than kept for later.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityPermissionService;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.drive.business.ItemPrivacyProducer;
import de.braretix.onx.workstream.business.WorkstreamMessageVisibilityPublisher;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class WorkstreamMessageVisibilityPublisherImpl implements //
    WorkstreamMessageVisibilityPublisher, //
    ServerEventHandler {

  /**
   * Chunk size passed to the DAO when it walks published messages.
   */
  private static final int CHUNK_SIZE = 100;
  private final ItemPrivacyProducer _itemPrivacyProducer;
  private final EntityPermissionService _entityPermissionsService;
  private final WorkstreamDAO _workstreamDAO;

  @Autowired
  public WorkstreamMessageVisibilityPublisherImpl(final ItemPrivacyProducer itemPrivacyProducer,
      final EntityPermissionService entityPermissionsService, final WorkstreamDAO workstreamDAO) {
    _itemPrivacyProducer = itemPrivacyProducer;
    _entityPermissionsService = entityPermissionsService;
    _workstreamDAO = workstreamDAO;
  }

  /**
   * AllowConcurrentEvents lets the Guava EventBus invoke this handler from several threads at
   * once.
   */
  @AllowConcurrentEvents
  @Subscribe
  public void handleMicroblogPostingPublished(final MicroblogPostingPublishedEvent event) {
    // Publishing ends the scheduled-post restriction, so the message's privacy entry is deleted.
    sendDelete(ImmutableSet.of(event.getWorkstreamMessageId()));
  }

  @AllowConcurrentEvents
  @Subscribe
  public void onItemDeleted(final ItemDeletedEvent e) {
    final GlobalId itemId = e.getItemId();
    // ItemDeletedEvent covers every item kind; only workstream message ids are forwarded.
    if (itemId instanceof WorkstreamMessageId) {
      sendDelete(ImmutableSet.of(itemId));
    }
  }

  private void sendDelete(final Set<? extends ItemId> itemIds) {
    if (!_itemPrivacyProducer.isReady()) {
      return;
    }
    itemIds.forEach(_itemPrivacyProducer::sendDelete);
  }

  @Override
  public void publishVisibilityForScheduledPost(final WorkstreamMessageId messageId, final ItemId parentId) {
    publishVisibilityForScheduledPosts(ImmutableSet.of(messageId), parentId);
  }

  private void publishVisibilityForScheduledPosts(final Set<WorkstreamMessageId> messageIds, final ItemId parentId) {
    if (!_itemPrivacyProducer.isReady()) {
      return;
    }
    // Permission expressions exist only for entities, so a non-entity parent publishes nothing.
    if (!(parentId instanceof EntityId)) {
      return;
    }
    final EntityId entityId = (EntityId) parentId;
    final ImmutableSet<DriveAction> actions = ImmutableSet.of(DriveAction.DRIVE_DOCUMENT_WRITE);
    // The write expression is computed for this single entity and reused as the read rule. Only
    // principals who may write documents there can read the scheduled post. The same map is sent
    // for every message.
    final BoolExpr expressionForWorkstreamPost = _entityPermissionsService.expressionsForEntityFunction(ImmutableSet.of(entityId), actions).apply(entityId)
        .get(DriveAction.DRIVE_DOCUMENT_WRITE);
    final Map<DriveAction, BoolExpr> messageReadPermissions = ImmutableMap.of(DriveAction.DRIVE_DOCUMENT_READ, expressionForWorkstreamPost);
    messageIds.forEach(messageId -> _itemPrivacyProducer.send(messageId, messageReadPermissions));
  }

  @Override
  public void publishVisibilityForScheduledPosts(final Set<EntityId> parentIds) {
    // Entities without scheduled messages are absent from the multimap, and each remaining entity
    // is published as its own group.
    final ImmutableSetMultimap<EntityId, WorkstreamMessageId> scheduledWorkstreamIds = _workstreamDAO.getAllScheduledWorkstreamIds(parentIds);
    scheduledWorkstreamIds.keySet().forEach(entityId -> {
      final ImmutableSet<WorkstreamMessageId> messageIds = scheduledWorkstreamIds.get(entityId);
      publishVisibilityForScheduledPosts(messageIds, entityId);
    });
  }

  @Override
  public void publishVisibilitiesForPublishedPosts(final Set<EntityId> parentIds) {
    // An empty set returns without a DAO call.
    if (parentIds.isEmpty()) {
      return;
    }
    // The DAO passes each chunk of up to 100 published message ids to sendDelete.
    _workstreamDAO.forAllPublishedWorkstreamMessages(CHUNK_SIZE, parentIds, this::sendDelete);
  }

}
