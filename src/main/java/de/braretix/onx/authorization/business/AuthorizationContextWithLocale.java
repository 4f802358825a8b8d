package de.braretix.onx.authorization.business;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

/**
 * A context that has an associated locale.
 */
public interface AuthorizationContextWithLocale {


    /** Returns the locale associated to this context. Never null */
    @Nonnull
    @CheckReturnValue
    String getLocale();

}
