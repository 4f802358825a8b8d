/*
 * Answers which login-page features are offered. Activation and the login page configuration
 * depend on an authorization check context, while requesting a new password does not.
 */
package de.braretix.onx.server;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.server.model.LoginPageConfig;

public interface LoginPageVisibilityService {

    boolean isActivationPossible(AuthorizationCheckContext authCheckContext);

    boolean isRequestNewPasswordPossible();

    LoginPageConfig getLoginPageConfig(AuthorizationCheckContext authCheckContext);
}
