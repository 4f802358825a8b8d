package de.braretix.onx.menu.presentation.server;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.menu.presentation.shared.MyEntityDraftsRemoteService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link MyEntityDraftsRemoteService}: counts the drafts of the logged-in user.
 */
@Service
public class MyEntityDraftsRemoteServiceImpl implements MyEntityDraftsRemoteService {

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private EntityVersionService _entityVersionService;

    @Override
    public int getDraftCount() throws ServiceException {
        return _entityVersionService.getDraftCountForAuthor(
                _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }
}
