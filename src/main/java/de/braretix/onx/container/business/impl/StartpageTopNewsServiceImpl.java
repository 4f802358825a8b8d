/*
 * Produces the top news startpage component for the current user, identified only by the user id
 * from the authorization context.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.business.StartpageTopNewsService;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class StartpageTopNewsServiceImpl implements StartpageTopNewsService {

    @Override
    public StartpageComponent getTopNewsForStartpage(
            AuthorizationCheckContextWithUserId authCtx) {
        // No permission check or data loading happens here. The component carries just the user
        // id.
        return new TopNewsStartpageComponent(authCtx.getUserId());
    }
}
