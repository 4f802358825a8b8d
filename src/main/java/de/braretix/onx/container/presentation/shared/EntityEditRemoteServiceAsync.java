/*
 * Non-blocking client view of EntityEditRemoteService: each call carries the same arguments plus a
 * callback that receives the result of the sync method, or its ServiceException, once the server
 * answers.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Async counterpart of {@link EntityEditRemoteService}.
 */
@ParametersAreNonnullByDefault
public interface EntityEditRemoteServiceAsync {

    /**
     * A null layoutEntityId asks for the page in the platform layout.
     */
    void getEditModel(EntityId entityId, EditEntityHistoryTokenTabName tab, @Nullable EntityId layoutEntityId,
            AsyncCallback<AbstractEntityEditModel> callback);

    /**
     * On success the callback receives the id of the new entity; a null parentId creates it below
     * no entity.
     */
    void createEntity(EntityBaseData baseData, @Nullable EntityId parentId, String source,
            AsyncCallback<EntityId> callback);

    void getBaseData(EntityId entityId, AsyncCallback<EntityBaseData> callback);

    /**
     * The Void callback reports only success or failure.
     */
    void saveBaseData(EntityId entityId, EntityBaseData baseData, AsyncCallback<Void> callback);
}
