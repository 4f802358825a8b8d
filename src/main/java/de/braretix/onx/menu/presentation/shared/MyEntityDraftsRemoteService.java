package de.braretix.onx.menu.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The entity drafts of the current user, for the "my drafts" menu entry.
 */
@RemoteServiceRelativePath(MyEntityDraftsRemoteService.URL)
public interface MyEntityDraftsRemoteService extends RemoteService {

    String URL = "/myEntityDrafts";

    /**
     * @return the number of entity drafts the current user is the author of
     */
    int getDraftCount() throws ServiceException;
}
