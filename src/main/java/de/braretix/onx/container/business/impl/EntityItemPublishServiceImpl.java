/*
 * Publishes entity items through ItemPublishService. It does this when entities are created or
 * renamed, as bus events, and in a bulk refill over every entity that EntityDAO visits. Each
 * publish sends the entity id, name, an admin person id, and whether the draft status of the
 * entity type counts as published. Only one bulk refill may run at a time, guarded by the _running
 * flag. The refill is also registered as a version-update process whose process() runs the same
 * method.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityItemPublishService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemPublishService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityItemPublishServiceImpl
        implements ServerEventHandler, JucoServerVersionUpdateProcessor, EntityItemPublishService {

    private final ItemPublishService _itemPublishService;
    private final EntityVersionService _entityVersionService;
    private final EntityDAO _entityDAO;
    /**
     * Set only under the instance lock in publishAllEntities, but read without it in
     * preconditionsMet, hence volatile.
     */
    private volatile boolean _running = false;
    private final EntityAdministrationWorkflowService _entityAdministrationWorkflowService;

    @Autowired
    public EntityItemPublishServiceImpl(final ItemPublishService itemPublishService,
            final EntityVersionService entityVersionService, final EntityDAO entityDAO,
            final EntityAdministrationWorkflowService entityAdministrationWorkflowService) {
        _itemPublishService = itemPublishService;
        _entityVersionService = entityVersionService;
        _entityDAO = entityDAO;
        _entityAdministrationWorkflowService = entityAdministrationWorkflowService;
    }

    /**
     * AllowConcurrentEvents lets the Guava EventBus call this from several threads at once; the
     * creator's person id is sent as the admin.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityCreated(final EntityCreatedEvent event) {
        publish(event.getEntityId(), event.getName(), event.getEntityType(), this::draftStatus, event.getPersonId());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityNameUpdated(final EntityNameUpdatedEvent event) {
        // A rename looks up the current admin; when there is no admin membership, null is
        // published as the admin.
        EntityMember adminMembership = _entityAdministrationWorkflowService.getAdmin(event.getEntityId());

        publish(event.getEntityId(), event.getEntityName(), event.getEntityType(), this::draftStatus,
                adminMembership != null ? adminMembership.getPersonId() : null);
    }

    /**
     * The published flag is draftStatusFunction.apply(entityType).isPublished(); the function
     * parameter lets the bulk refill pass a cached lookup instead of the direct one.
     */
    private void publish(final EntityId entityId, final String name, final EntityType entityType,
            final Function<EntityType, EntityStatus> draftStatusFunction, @Nullable final PersonId admin) {
        _itemPublishService.publishItem(
                entityId,
                name,
                draftStatusFunction.apply(entityType).isPublished(),
                admin);
    }

    @Nonnull
    private EntityStatus draftStatus(final EntityType entityType) {
        return _entityVersionService.draftStatus(entityType);
    }

    @Override
    public void publishAllEntities() {
        // The check and set of _running happen under one lock, so two concurrent callers cannot
        // both start a refill; the second gets a ServiceException, as does any caller while the
        // producer is not ready.
        synchronized (this) {
            if (_running) {
                throw new ServiceException("a entity publish process is already running!");
            }
            if (!_itemPublishService.isReady()) {
                throw new ServiceException("producer is not ready!");
            }
            _running = true;
        }
        // The refill state is closed by try-with-resources, and _running is reset in finally, so a
        // failed refill does not block later runs.
        try (KafkaCleaningProducerState<String> state = _itemPublishService.beginRefill()) {
            // Draft status is looked up once per entity type: 1000 entities spread over 2 types
            // cost 2 calls to EntityVersionService.
            final Map<EntityType, EntityStatus> cache = new HashMap<>();
            final Function<EntityType, EntityStatus> typeToStatus = entityType -> cache
                    .computeIfAbsent(entityType, this::draftStatus);
            _entityDAO.forAllEntities(
                    (entityId, name, entityType, admin) -> publish(entityId, name, entityType, typeToStatus, admin));
            // The predicate passed to finishRefill matches only keys that ItemPublishService
            // identifies as ENTITY items.
            state.finishRefill(key -> _itemPublishService.keyHasType(key, ItemType.ENTITY));
        } finally {
            _running = false;
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_ENTITY_ITEMS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // Asks for a single run on the master node for the given version, with this processor as
        // the handler.
        return UpdateBehaviour.onceOnMasterForVersion(this, "10.0.0");
    }

    @Override
    public boolean preconditionsMet() {
        // Mirrors the two guards that publishAllEntities throws on, so a process() call after a
        // true result passes them unless another refill starts in between.
        return !_running && _itemPublishService.isReady();
    }

    @Override
    public void process() {
        publishAllEntities();
    }
}
