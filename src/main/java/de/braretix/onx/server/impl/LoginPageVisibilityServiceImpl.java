/*
 * Decides which optional actions the login page offers and packs the answers into a
 * LoginPageConfig. Account activation is offered only to unauthenticated requests that carry a
 * tenant ID, and only when that tenant has email verification enabled. Requesting a new password
 * depends solely on the password reset setting. getLoginPageConfig evaluates both checks once and
 * stores the results, so the returned config is a snapshot and does not follow later changes to
 * settings or tenant configuration.
 */
package de.braretix.onx.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.server.LoginPageVisibilityService;
import de.braretix.onx.server.model.LoginPageConfig;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginPageVisibilityServiceImpl implements LoginPageVisibilityService {

    private final Settings _settings;
    private final TenantInvitationService _tenantInvitationService;
    private final CurrentRequest _currentRequest;

    @Autowired
    public LoginPageVisibilityServiceImpl(
        final Settings settings,
        final TenantInvitationService tenantInvitationService,
        final CurrentRequest currentRequest) {

        _settings = settings;
        _tenantInvitationService = tenantInvitationService;
        _currentRequest = currentRequest;
    }

    /**
     * Example: an anonymous request for a tenant with email verification on yields true, while the
     * same tenant with a logged-in user yields false before the tenant is even looked up.
     */
    @Override
    public boolean isActivationPossible(final AuthorizationCheckContext authCtx) {
        if (authCtx.isAuthenticatedUser()) {
            // Can't activate an account if the current user is already logged in.
            // However, unauthenticated users can do that here.
            return false;
        }

        // The tenant comes from the current request, not from authCtx, so the result depends on
        // the request being handled when this is called.
        final TenantId tenantId = _currentRequest.getTenantId();
        if (tenantId == null) {
            // Currently, no tenant ID specified
            return false;
        }

        // activation is possible iff we need to validate an email to activate the account
        return _tenantInvitationService.isEmailVerificationEnabled(tenantId);
    }

    @Override
    public boolean isRequestNewPasswordPossible() {
        // Cannot request a new password if password reset is not enabled
        return _settings.isPasswordResetEnabled();
    }

    @Override
    public LoginPageConfig getLoginPageConfig(final AuthorizationCheckContext authCtx) {
        // Passing this lets the config reuse both checks, and it is built again on each call.
        return new LoginPageConfigImpl(this, authCtx);
    }

    /**
     * The class is static, so it cannot reach the outer service implicitly and receives it through
     * the constructor instead.
     */
    private static class LoginPageConfigImpl implements LoginPageConfig {

        private final boolean _accountActivationPossible;
        private final boolean _requestNewPasswordPossible;

        public LoginPageConfigImpl(
            final LoginPageVisibilityService loginPageVisibilityService,
            final AuthorizationCheckContext authCtx) {

            // Both checks run right here in the constructor, so each getter just returns a stored
            // value and never consults the settings again.
            _accountActivationPossible = loginPageVisibilityService.isActivationPossible(authCtx);
            _requestNewPasswordPossible = loginPageVisibilityService.isRequestNewPasswordPossible();
        }

        @Override
        public boolean isAccountActivationPossible() {
            return _accountActivationPossible;
        }

        @Override
        public boolean isRequestNewPasswordPossible() {
            return _requestNewPasswordPossible;
        }
    }
}
