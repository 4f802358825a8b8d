/*
 * Supplies the person-independent authorization context; its result is declared non-null.
 */
package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

public interface PersonIndependentAuthorizationContextProvider {
  @Nonnull
  BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext();
}
