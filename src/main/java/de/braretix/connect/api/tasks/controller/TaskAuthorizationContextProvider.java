package de.braretix.connect.api.tasks.controller;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.api.connect.security.RestApiAuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.impl.TaskAuthorizationContextImpl;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the task authorization context of the user of the current request. Each call resolves
 * the user's permissions anew, so a context fetched after a change sees the changed rights.
 */
@Component
public class TaskAuthorizationContextProvider {

  private final RestApiAuthorizationContextProvider _authorizationContextProvider;

  @Autowired
  public TaskAuthorizationContextProvider(final RestApiAuthorizationContextProvider authorizationContextProvider) {
    _authorizationContextProvider = authorizationContextProvider;
  }

  /**
   * @throws NotLoggedInException if no user is logged in
   */
  @Nonnull
  public TaskAuthorizationContext getContextForCurrentUser() {
    final AuthorizationCheckContext authContext = _authorizationContextProvider.resolve();
    if (!(authContext instanceof AuthorizationCheckContextWithUserId userContext)) {
      throw new NotLoggedInException("Tasks need a logged in user");
    }
    return new TaskAuthorizationContextImpl(userContext);
  }
}
