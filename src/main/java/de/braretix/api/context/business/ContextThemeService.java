package de.braretix.api.context.business;

import de.braretix.api.context.model.ContextTheme;
import de.braretix.onx.authorization.business.AuthorizationContext;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface ContextThemeService {

    /**
     * The theme of the tenant the request belongs to, with the attributes of the apps the user can
     * see.
     */
    ContextTheme getTheme(AuthorizationContext authorizationContext);
}
