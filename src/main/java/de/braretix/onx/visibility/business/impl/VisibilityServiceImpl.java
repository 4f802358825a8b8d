/*
 * Entity lifecycle events arriving on the event bus become rows in a persistent queue through the
 * DAO, and processEvents drains that queue one fetched batch at a time until a fetch comes back
 * empty. Each batch is grouped per entity and split into three disjoint jobs (remove deleted
 * entities, rewrite parents, rewrite visibility roles), which are written through
 * VisibilityWriteDataService. The rows of a batch are deleted once it has been handled, whatever
 * the outcome. Draining is started by a fixed-delay schedule and by updateAll, and both paths go
 * through processEvents, so they share its import check and its lock.
 */
package de.braretix.onx.visibility.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.visibility.business.VisibilityService;
import de.braretix.onx.visibility.business.VisibilityUpdateService;
import de.braretix.onx.visibility.business.VisibilityWriteDataService;
import de.braretix.onx.visibility.integration.persistence.ItemVisibilityEventDAO;
import de.braretix.onx.visibility.shared.model.db.DBItemVisibilityEvent;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Drains the item visibility event queue: for every entity with queued events it rewrites the
 * stored parents and the roles that may see it, and it removes both for deleted entities. An event
 * without event types stands for a full update of its entity. The events are queued from the
 * server events of entity creation, visibility privacy, parent changes and deletion.
 */
@Service
@ParametersAreNonnullByDefault
public class VisibilityServiceImpl implements VisibilityService, VisibilityUpdateService, ServerEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(VisibilityServiceImpl.class);

    /**
     * Event types after which the roles that may see an entity are read again.
     */
    private static final VisibilityEventType[] ROLE_EVENT_TYPES = { VisibilityEventType.ENTITY_VISIBILITY,
            VisibilityEventType.ENTITY_MEMBERS, VisibilityEventType.ENTITY_ADMINS,
            VisibilityEventType.ENTITY_MEMBER_ROLES, VisibilityEventType.ENTITY_PARENTS };

    /**
     * Set per thread by markCurrentThreadAsImport; an import thread leaves the queue to the
     * scheduled run instead of processing it after every step.
     */
    private static final ThreadLocal<Boolean> IMPORT_THREAD = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private final ItemVisibilityEventDAO _itemVisibilityEventDAO;
    private final VisibilityWriteDataService _visibilityWriteDataService;
    private final EntityService _entityService;
    private final EntityChildrenService _entityChildrenService;
    /**
     * Upper bound handed to fetchNextEvents for each batch; the default of 500 applies when the
     * property is unset.
     */
    private final int _fetchSize;
    /**
     * Age in milliseconds passed to unlockStuckEvents at the start of every run; the default of
     * 600000 is ten minutes.
     */
    private final long _stuckEventMillis;

    /**
     * Keeps the scheduled run and a full update on this node from processing at the same time.
     */
    private final Object _processLock = new Object();

    /**
     * Spring injects the collaborators, and the two numbers come from properties that fall back to
     * their defaults when absent.
     */
    @Autowired
    public VisibilityServiceImpl(final ItemVisibilityEventDAO itemVisibilityEventDAO,
            final VisibilityWriteDataService visibilityWriteDataService, final EntityService entityService,
            final EntityChildrenService entityChildrenService,
            @Value("${just.visibility.queue.fetchSize:500}") final int fetchSize,
            @Value("${just.visibility.queue.stuck.millis:600000}") final long stuckEventMillis) {
        _itemVisibilityEventDAO = itemVisibilityEventDAO;
        _visibilityWriteDataService = visibilityWriteDataService;
        _entityService = entityService;
        _entityChildrenService = entityChildrenService;
        _fetchSize = fetchSize;
        _stuckEventMillis = stuckEventMillis;
    }

    /**
     * A new entity is queued for a full update: its parents and the roles that may see it.
     */
    @Subscribe
    public void onEntityCreated(final EntityCreatedEvent event) {
        // The empty type set is exactly what updateEntities reads as fullUpdate, so both the
        // parents and the roles of the new entity are computed.
        _itemVisibilityEventDAO.insertNewEmptyEvent(event.getEntityId());
    }

    @Subscribe
    public void onEntityPrivacyChanged(final EntityPrivacyChangedEvent event) {
        // Changes that leave the visibility privacy alone queue nothing here.
        if (event.getChangedPrivacies().contains(DBPrivacyType.VISIBILITY)) {
            _itemVisibilityEventDAO.insertNewEvents(
                    ImmutableSetMultimap.of(event.getEntityId(), VisibilityEventType.ENTITY_VISIBILITY));
        }
    }

    @Subscribe
    public void onEntityParentsChanged(final EntityParentsChangedEvent event) {
        // An event whose parents did not actually change queues nothing.
        if (event.isParentsChanged()) {
            _itemVisibilityEventDAO.insertNewEvents(
                    ImmutableSetMultimap.of(event.getEntityId(), VisibilityEventType.ENTITY_PARENTS));
        }
    }

    @Subscribe
    public void onItemDeleted(final ItemDeletedEvent event) {
        // Deletions of items that are not entities are ignored; the instanceof test guards the
        // cast below.
        if (event.getItemId() instanceof EntityId) {
            _itemVisibilityEventDAO.insertNewEvents(
                    ImmutableSetMultimap.of((EntityId) event.getItemId(), VisibilityEventType.ENTITY_DELETED));
        }
    }

    /**
     * With a fixed delay, the next run starts the interval (5000 ms by default) after the previous
     * run ends, so scheduled runs never overlap each other.
     */
    @Scheduled(fixedDelayString = "${just.visibility.queue.interval.millis:5000}")
    public void processQueue() {
        processEvents();
    }

    @Override
    public void processEvents() {
        // The check sits outside the lock, so an import thread returns at once instead of waiting
        // for a drain running on another thread.
        if (IMPORT_THREAD.get().booleanValue()) {
            LOG.debug("Thread {} is marked as import, visibility events stay queued.", Thread.currentThread().getName());
            return;
        }

        // The monitor is per instance and only orders threads of this process.
        synchronized (_processLock) {
            // Batches claimed by a node that died are given back before this run claims its own.
            _itemVisibilityEventDAO.unlockStuckEvents(_stuckEventMillis);

            ImmutableList<DBItemVisibilityEvent> events;
            // Each batch is deleted in processBatch before the next fetch, so the loop moves
            // forward and also picks up events queued while it runs. If the DAO returns at most
            // fetchSize rows, 1200 queued rows with fetchSize 500 give batches of 500, 500 and
            // 200, and then an empty fetch ends the loop.
            do {
                events = _itemVisibilityEventDAO.fetchNextEvents(_fetchSize);
                if (!events.isEmpty()) {
                    processBatch(events);
                }
            } while (!events.isEmpty());
        }
    }

    @Override
    public void updateAll(@Nonnull final AuthorizationCheckContext context) {
        // updateAll runs only after the permission check returns, so an unpermitted call deletes
        // and queues nothing.
        context.check(StaticAction.ADMIN_VISIBILITY_REINDEX);
        updateAll();
    }

    @Override
    public void updateAll() {
        LOG.info("Queueing a visibility update of all entities.");
        // Pending events are dropped, because the event queued for every entity covers them.
        _itemVisibilityEventDAO.deleteAllEvents();
        _itemVisibilityEventDAO.insertForAllEntities();
        // Drains synchronously in the caller's thread; on an import thread processEvents returns
        // at once and the rows wait for a later run.
        processEvents();
    }

    @Override
    public long getQueueSize() {
        return _itemVisibilityEventDAO.getQueueSize();
    }

    @Override
    public void markCurrentThreadAsImport(final boolean isImport) {
        // remove rather than set(FALSE): the next get returns the initial FALSE again, and a
        // pooled thread keeps no entry.
        if (isImport) {
            IMPORT_THREAD.set(Boolean.TRUE);
        } else {
            IMPORT_THREAD.remove();
        }
    }

    /**
     * Processes one claimed batch and deletes its events afterwards, also when processing failed,
     * so that a broken event cannot be claimed over and over.
     */
    private void processBatch(final ImmutableList<DBItemVisibilityEvent> events) {
        // The IDs are gathered before anything that can throw, so the finally block deletes every
        // row of the batch, including rows of non-entity items that toEntityEvents skips.
        final ImmutableSet.Builder<ItemVisibilityEventId> allEventIds = ImmutableSet.builder();
        for (final DBItemVisibilityEvent event : events) {
            allEventIds.add(event.getId());
        }

        try {
            final ImmutableList<EntityVisibilityEvent> entityEvents = toEntityEvents(events);
            LOG.debug("Processing {} visibility event(s) for {} entities.", Integer.valueOf(events.size()),
                    Integer.valueOf(entityEvents.size()));
            updateEntities(entityEvents);
        } catch (final RuntimeException e) {
            LOG.error("Failed to process " + events.size() + " visibility event(s). We will skip them!", e);
        } finally {
            _itemVisibilityEventDAO.deleteByIds(allEventIds.build());
        }
    }

    /**
     * Joins all events of the same entity into one, with the union of their event types and
     * event IDs. Events of other item types carry nothing this service computes and are only
     * logged.
     */
    @Nonnull
    private ImmutableList<EntityVisibilityEvent> toEntityEvents(final ImmutableList<DBItemVisibilityEvent> events) {
        // Multimaps.index keeps list order, so entities come out in order of first appearance.
        // Example: e1(A, [PARENTS]), e2(B, []), e3(A, [VISIBILITY]) give A with types {PARENTS,
        // VISIBILITY} and IDs {e1, e3}, then B with no types and IDs {e2}.
        final ImmutableListMultimap<GlobalId, DBItemVisibilityEvent> eventsByItem = Multimaps.index(events,
                DBItemVisibilityEvent::getItemId);
        final ImmutableList.Builder<EntityVisibilityEvent> result = ImmutableList.builder();
        for (final Map.Entry<GlobalId, Collection<DBItemVisibilityEvent>> entry : eventsByItem.asMap().entrySet()) {
            if (!(entry.getKey() instanceof EntityId)) {
                LOG.debug("Skipping visibility events of item {}: only entities are processed.", entry.getKey());
                continue;
            }
            final ImmutableSet.Builder<VisibilityEventType> eventTypes = ImmutableSet.builder();
            final ImmutableSet.Builder<ItemVisibilityEventId> eventIds = ImmutableSet.builder();
            for (final DBItemVisibilityEvent event : entry.getValue()) {
                eventTypes.addAll(event.getEventTypesSet());
                eventIds.add(event.getId());
            }
            result.add(new EntityVisibilityEvent(eventTypes.build(), eventIds.build(), (EntityId) entry.getKey()));
        }
        return result.build();
    }

    private void updateEntities(final ImmutableList<EntityVisibilityEvent> events) {
        if (events.isEmpty()) {
            return;
        }
        // The distinct IDs are used to load all entities of the batch in one call.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(events)
                .transform(VisibilityEvent.<EntityId> toItemIdFunction()).toSet();
        // Entities missing from this map are treated as deleted below.
        final Map<EntityId, DBEntity> existingEntities = _entityService.getByIds(entityIds);

        final ImmutableSet.Builder<EntityId> deleted = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> parentsChanged = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> rolesChanged = ImmutableSet.builder();
        for (final EntityVisibilityEvent event : events) {
            final EntityId entityId = event.getEntityId();
            // Deletion outranks every other type, and an entity that can no longer be loaded (for
            // example one created and deleted before the batch ran) is also removed; continue
            // keeps deleted IDs out of the other two sets.
            if (event.containsAny(VisibilityEventType.ENTITY_DELETED) || !existingEntities.containsKey(entityId)) {
                deleted.add(entityId);
                continue;
            }
            // ENTITY_PARENTS also appears in ROLE_EVENT_TYPES, so types {ENTITY_PARENTS} put the
            // entity into both sets, while {ENTITY_ADMINS} puts it only into rolesChanged.
            final boolean fullUpdate = event.getEventTypes().isEmpty();
            if (fullUpdate || event.containsAny(VisibilityEventType.ENTITY_PARENTS)) {
                parentsChanged.add(entityId);
            }
            if (fullUpdate || event.containsAny(ROLE_EVENT_TYPES)) {
                rolesChanged.add(entityId);
            }
        }

        // Deletions are written first, then parents, then roles; an entity can be in both of the
        // last two sets but never together with a deleted one.
        removeDeletedEntities(deleted.build());
        updateParents(parentsChanged.build());
        updateRoles(rolesChanged.build());
    }

    private void removeDeletedEntities(final ImmutableSet<EntityId> deleted) {
        if (deleted.isEmpty()) {
            return;
        }
        _visibilityWriteDataService.deleteParentsAndChildren(deleted);
        // Items that have an origin type but no roles lose every stored role.
        _visibilityWriteDataService.setItemRoleVisibilities(originTypes(deleted),
                ImmutableSetMultimap.<EntityId, String> of());
    }

    private void updateParents(final ImmutableSet<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return;
        }
        // The parents computed by EntityChildrenService are passed on unchanged as the new stored
        // parents.
        _visibilityWriteDataService.setEntityParents(_entityChildrenService.getAllEntityParents(entityIds));
    }

    /**
     * The roles that may see an entity are the authority names chosen in its visibility privacy
     * setting.
     */
    private void updateRoles(final ImmutableSet<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return;
        }
        final ImmutableListMultimap<EntityId, DBPrivacySelection> selections = _entityService
                .getPrivacySelectedAuthoritiesFromDB(entityIds);
        final ImmutableSetMultimap.Builder<EntityId, String> rolesPerEntity = ImmutableSetMultimap.builder();
        for (final Map.Entry<EntityId, DBPrivacySelection> entry : selections.entries()) {
            final DBPrivacySelection selection = entry.getValue();
            // Selections of other privacy types, and selections without an authority name, add no
            // role.
            if (selection.getPrivacyType() == DBPrivacyType.VISIBILITY && selection.getAuthorityName() != null) {
                rolesPerEntity.put(entry.getKey(), selection.getAuthorityName());
            }
        }
        // Every requested ID goes into the origin-type map, even one with no role left, so
        // entities whose visibility selection is now empty have their stored roles cleared.
        _visibilityWriteDataService.setItemRoleVisibilities(originTypes(entityIds), rolesPerEntity.build());
    }

    @Nonnull
    private static ImmutableMap<EntityId, String> originTypes(final Set<EntityId> entityIds) {
        final ImmutableMap.Builder<EntityId, String> result = ImmutableMap.builder();
        for (final EntityId entityId : entityIds) {
            // The origin type is the name() of the ID's type; the input is a Set, so the builder
            // never meets a duplicate key.
            result.put(entityId, entityId.getType().name());
        }
        return result.build();
    }
}
