package de.braretix.onx.authorization.business;

/**
 * An {@link AuthorizationCheckContext} that has an associated locale.
 */
public interface AuthorizationCheckContextWithLocale extends AuthorizationCheckContext, AuthorizationContextWithLocale {
}
