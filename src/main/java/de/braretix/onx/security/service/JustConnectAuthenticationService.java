/*
 * Checks a username and password and returns the matching person; a failure is reported as a
 * LoginException, never as null.
 */
package de.braretix.onx.security.service;

import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface JustConnectAuthenticationService {

  @Nonnull
  DBPerson authenticate(String username, String password) throws LoginException;
}
