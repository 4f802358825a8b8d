package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads and changes single entities for the client.
 */
@ParametersAreNonnullByDefault
@RemoteServiceRelativePath(EntityController.URL)
public interface EntityController extends RemoteService {
    public static final String URL = "/entity";

    /**
     * @throws ServiceException also an EntityDetailsNotVisibleException when the user may only see
     *             the public data of the entity
     */
    @Nonnull
    EntityDetails getDetailsById(EntityId entityId) throws ServiceException;

    @Nonnull
    EntityInfo getInfoById(EntityId entityId) throws ServiceException;

    /**
     * @return the tab of the entity that holds the anchor with the given name, null if none does
     */
    @CheckForNull
    EntityTab getTabForHash(EntityId entityId, String hash) throws ServiceException;

    void updateEntityTitle(EntityId entityId, String title) throws ServiceException;
}
