package de.braretix.onx.authorization.business;

/**
 * A context for the currently logged in person.
 */
public interface AuthorizationContext extends SearchAuthorizationCheckContext, PersonIndependentAuthorizationContextProvider {
}
