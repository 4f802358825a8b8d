/*
 * Serves the start page over GWT RPC by asking the start page service for the model that fits the
 * authorization context of the session's current user; Spring injects both collaborators into
 * fields.
 */
package de.braretix.onx.person.presentation.server;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.person.business.StartpageService;
import de.braretix.onx.person.presentation.shared.StartpageController;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link StartpageController}: the start page of the current user.
 */
@Service
public class StartpageControllerImpl implements StartpageController {

    @Autowired
    private StartpageService _startpageService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public StartpageModel startpageForPerson() {
        // The method takes no argument, so whose start page is built depends solely on the
        // authorization context provider.
        return _startpageService.startpageForPerson(_authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }
}
