package de.braretix.onx.server.model;

import com.ellebex.toro.common.shared.util.UrlUtil;

import javax.annotation.Nonnull;

/**
 * Pages of the login application the server redirects the browser to.
 */
public enum LoginPage {

    REQUEST_ACCOUNT_ACTIVATION(UrlUtil.LOGIN_ACCOUNT_ACTIVATION_LINK),
    ACCOUNT_ACTIVATION_SUCCEED(UrlUtil.LOGIN_ACCOUNT_ACTIVATION_SUCCESS_LINK),
    ACCOUNT_ACTIVATION_FAILURE(UrlUtil.LOGIN_ACCOUNT_ACTIVATION_FAILURE_LINK),
    ACCOUNT_ACTIVATION_BLOCKED(UrlUtil.LOGIN_ACCOUNT_ACTIVATION_BLOCKED_LINK),
    NEW_MAIL_VERIFIED(UrlUtil.LOGIN_NEW_MAIL_VERIFIED_SUCCESS_LINK),
    NEW_MAIL_FAILED(UrlUtil.LOGIN_NEW_MAIL_VERIFIED_FAILED_LINK);

    private final String _url;

    LoginPage(@Nonnull final String path) {
        // the pages live below the login application, e.g. "/login/account/activation"
        _url = UrlUtil.LOGIN_PATH + path;
    }

    /**
     * @return the server relative URL of the page
     */
    @Nonnull
    public String getUrl() {
        return _url;
    }
}
