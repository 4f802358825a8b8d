package de.braretix.api.context.business;

import de.braretix.api.context.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface JustContextService {

    /**
     * Everything a client needs to start for the user of the given context: locale, user, server
     * version, tenant, feature toggles and theme.
     */
    JustContext getContext(AuthorizationContext authContext);
}
