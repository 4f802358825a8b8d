package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;

import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Loads what the edit pages of an entity show. The client sets its URL to "/entityEdit".
 */
@ParametersAreNonnullByDefault
public interface EntityEditRemoteService extends RemoteService {

    /**
     * @param layoutEntityId the entity whose layout the page is shown in, null for the platform
     *            layout
     */
    @Nonnull
    AbstractEntityEditModel getEditModel(EntityId entityId, EditEntityHistoryTokenTabName tab,
            @Nullable EntityId layoutEntityId) throws ServiceException;

    /**
     * Creates an entity from the base data entered in the create form.
     *
     * @param parentId the entity the new one is created below, null for none
     * @param source where on the page the creation was started, e.g. "entity_children_module"
     * @return the id of the new entity
     */
    @Nonnull
    EntityId createEntity(EntityBaseData baseData, @Nullable EntityId parentId, String source)
            throws ServiceException;

    /**
     * @return the base data of the entity, as the edit form shows it
     */
    @Nonnull
    EntityBaseData getBaseData(EntityId entityId) throws ServiceException;

    /**
     * Stores the base data entered in the edit form.
     */
    void saveBaseData(EntityId entityId, EntityBaseData baseData) throws ServiceException;
}
