/*
 * Lets client code call the entity service without blocking: each method takes the same arguments
 * as its EntityController counterpart and hands the result, or the ServiceException thrown, to the
 * callback instead of returning it.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Async counterpart of {@link EntityController}.
 */
@ParametersAreNonnullByDefault
public interface EntityControllerAsync {

    void getDetailsById(EntityId entityId, AsyncCallback<EntityDetails> callback);

    void getInfoById(EntityId entityId, AsyncCallback<EntityInfo> callback);

    /**
     * The callback may receive null when no tab of the entity holds an anchor with that name.
     */
    void getTabForHash(EntityId entityId, String hash, AsyncCallback<EntityTab> callback);

    void updateEntityTitle(EntityId entityId, String title, AsyncCallback<Void> callback);
}
