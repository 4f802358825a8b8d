/*
 * Gives subclasses the current user's language, read from
 * JucoValidationContext.CURRENT_USER_CONTEXT on each call.
 */
package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.validation.JucoValidationContext;

import javax.annotation.Nonnull;

public abstract class AbstractServerValidator {

    @Nonnull
    protected String getLanguage() {
        return JucoValidationContext.CURRENT_USER_CONTEXT.get().getLanguage();
    }
}
