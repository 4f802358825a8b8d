package de.braretix.onx.common.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.presentation.shared.model.RedirectTarget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Resolves the ids of old links to the items that stand for them now.
 */
@RemoteServiceRelativePath(RedirectController.URL)
@ParametersAreNonnullByDefault
public interface RedirectController extends RemoteService {

    String URL = "/redirect";

    /**
     * @param oldItemId the old item id in the format "TYPE,ID", e.g. "DOCUMENT,42"
     * @return the item that replaced the old one, or the old one itself if it was never migrated
     */
    @Nonnull
    RedirectTarget getRedirectinfo(String oldItemId) throws ServiceException;
}
