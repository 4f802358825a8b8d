/*
 * Keeps the drive privacy data of entities current by recomputing their per-action expressions and
 * sending them through the item privacy producer. Event handlers for entity creation, version,
 * component, privacy and parent-inheritance changes choose the affected entity ids and pass them
 * to send, which builds one expression function for the whole set, sends each entity's map and
 * then publishes visibility for the set's scheduled workstream posts. Deletion of an entity sends
 * a delete instead, and a full republish walks all activated entity types in chunks. send and the
 * parent handler do nothing while the producer reports it is not ready.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityPermissionService;
import de.braretix.onx.container.business.EntityPrivacySettingsPublisher;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.drive.business.ItemPrivacyProducer;
import de.braretix.onx.workstream.business.WorkstreamMessageVisibilityPublisher;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityPrivacySettingsPublisherImpl implements EntityPrivacySettingsPublisher, ServerEventHandler {

    /**
     * Every drive action constant, so each sent map has an expression for all of them.
     */
    static final ImmutableSet<DriveAction> ALL_DRIVE_ACTIONS = ImmutableSet.copyOf(DriveAction.values());
    /**
     * Number of entity ids per send call during a full republish, which bounds the size of each
     * bulk expression load.
     */
    private static final int PARTITION_SIZE = 100;

    private final EntityChildrenService _entityChildrenService;

    private final EntityConfigService _entityConfigService;

    private final EntityService _entityService;

    private final ItemPrivacyProducer _itemPrivacyProducer;

    private final WorkstreamMessageVisibilityPublisher _workstreamMessageVisibilityPublisher;

    private final EntityPermissionService _entityPermissionsService;

    private final EntityTypeAppMappingService _entityTypeAppMappingService;

    @Autowired
    public EntityPrivacySettingsPublisherImpl(ItemPrivacyProducer itemPrivacyProducer,
            EntityChildrenService entityChildrenService,
            EntityConfigService entityConfigService,
            EntityService entityService,
            WorkstreamMessageVisibilityPublisher workstreamMessageVisibilityPublisher,
            EntityPermissionService entityPermissionsService,
            EntityTypeAppMappingService entityTypeAppMappingService) {
        super();
        _itemPrivacyProducer = itemPrivacyProducer;
        _entityChildrenService = entityChildrenService;
        _entityConfigService = entityConfigService;
        _entityService = entityService;
        _workstreamMessageVisibilityPublisher = workstreamMessageVisibilityPublisher;
        _entityPermissionsService = entityPermissionsService;
        _entityTypeAppMappingService = entityTypeAppMappingService;
    }

    /**
     * Returns early for an empty set or while the producer is not ready. Building the expression
     * function once for the whole set lets the permission service load expressions and parent data
     * in bulk; each entity is then translated and sent on its own, and scheduled-post visibility
     * for the same set is published after all of them.
     */
    private void send(Set<EntityId> entityIds) {
        if (!_itemPrivacyProducer.isReady() || entityIds.isEmpty()) {
            return;
        }
        final Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressionsForEntity = _entityPermissionsService
                .expressionsForEntityFunction(entityIds, ALL_DRIVE_ACTIONS);

        for (EntityId id : entityIds) {
            _itemPrivacyProducer.send(id, expressionsForEntity.apply(id));
        }
        _workstreamMessageVisibilityPublisher.publishVisibilityForScheduledPosts(entityIds);
    }

    /**
     * AllowConcurrentEvents lets Guava's event bus call these handlers from several threads at
     * once.
     */
    @AllowConcurrentEvents
    @Subscribe
    public void onEntityParentsChanged(EntityParentsChangedEvent e) {
        // The readiness check comes before the child lookups, so no queries run when send would
        // return without sending anyway.
        if (!_itemPrivacyProducer.isReady()) {
            return;
        }
        // An admin-inheritance change affects children that inherit admins; either change affects
        // the entity itself and children that inherit members. The set builder drops ids found by
        // both lookups, and if neither flag is set the set stays empty and send returns at once.
        ImmutableSet.Builder<EntityId> toUpdate = ImmutableSet.builder();
        if (e.isAdminInheritanceChanged()) {
            toUpdate.addAll(
                    _entityChildrenService.getAdminInheritedEntityChildrenByParentIds(ImmutableSet.of(e.getEntityId()))
                    .values());
        }
        if (e.isAdminInheritanceChanged() || e.isMemberInheritanceChanged()) {
            toUpdate.add(e.getEntityId());
            toUpdate.addAll(
                    _entityChildrenService.getMemberInheritedEntityChildrenByParentIds(ImmutableSet.of(e.getEntityId()))
                    .values());
        }
        send(toUpdate.build());
    }

    @AllowConcurrentEvents
    @Subscribe
    public void onComponentSettingsChanged(EntityComponentPositionsChangedEvent e) {
        send(ImmutableSet.of(e.getEntityId()));
    }

    @AllowConcurrentEvents
    @Subscribe
    public void onPrivacySettingsChanged(EntityPrivacyChangedEvent e) {
        // Only visibility or entity-edit privacy changes lead to a resend; other privacy types are
        // ignored.
        if (e.getChangedPrivacies().contains(DBPrivacyType.VISIBILITY)
                || e.getChangedPrivacies().contains(DBPrivacyType.ENTITY_EDIT)) {
            send(ImmutableSet.of(e.getEntityId()));
        }
    }

    @AllowConcurrentEvents
    @Subscribe
    public void onEntityCreated(EntityCreatedEvent e) {
        send(ImmutableSet.of(e.getEntityId()));
    }

    @AllowConcurrentEvents
    @Subscribe
    public void onEntityVersionUpdateEvent(EntityVersionUpdateEvent e) {
        // The entity id is taken from the updated version.
        send(ImmutableSet.of(e.getVersion().getEntityId()));
    }

    @AllowConcurrentEvents
    @Subscribe
    public void onItemDeleted(ItemDeletedEvent e) {
        final GlobalId itemId = e.getItemId();
        // Only deleted entities have their privacy data removed; other deleted items are ignored.
        if (itemId instanceof EntityId) {
            _itemPrivacyProducer.sendDelete(itemId);
        }
    }

    /**
     * Runs inside the producer's republish callback. Entity types are processed in their
     * configured order and the ids of each type in chunks of PARTITION_SIZE, e.g. 250 ids give
     * send calls with 100, 100 and 50; chunks of types mapped to the archived news app also get
     * visibility published for their published posts.
     */
    @Override
    public void republishAllEntities() {
        _itemPrivacyProducer.republish(() -> {
            for (EntityType t : _entityConfigService.getOrderedActivatedEntityTypes()) {
                final CoreApp appForEntityType = _entityTypeAppMappingService.getAppForEntityType(t);
                for (List<EntityId> ids : Iterables.partition(_entityService.getEntityIdsByType(t),
                        PARTITION_SIZE)) {
                    final ImmutableSet<EntityId> entityIds = ImmutableSet.copyOf(ids);
                    send(entityIds);
                    if (appForEntityType == CoreApp.ARCHIVED_NEWS) {
                        _workstreamMessageVisibilityPublisher.publishVisibilitiesForPublishedPosts(entityIds);
                    }
                }
            }
        });
    }
}
