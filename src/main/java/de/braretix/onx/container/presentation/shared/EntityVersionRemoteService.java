package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads the versions of entities for the client.
 */
@ParametersAreNonnullByDefault
@RemoteServiceRelativePath(EntityVersionRemoteService.URL)
public interface EntityVersionRemoteService extends RemoteService {
    public static final String URL = "/entityVersion";

    /**
     * @return the versions of the entity the caller may see, newest first
     */
    @Nonnull
    ImmutableList<EntityVersionClientModel> getVersions(EntityId entityId) throws ServiceException;

    /**
     * @return the differences between the content of the two versions, as HTML that marks what
     *         was removed and what was added
     */
    @Nonnull
    String compareVersions(EntityVersionId oldVersion, EntityVersionId newVersion) throws ServiceException;
}
