/*
 * A composite that passes remember-me and logout calls on to a list of RememberMeServices. The
 * constructor copies the injected services once, and those that also implement LogoutHandler form
 * the logout list. autoLogin runs only when the request matcher accepts the request, asks each
 * delegate in order and returns the first non-null authentication. loginFail, loginSuccess and
 * logout call every delegate. A RuntimeException thrown by one delegate is logged and skipped, so
 * the remaining delegates still run.
 */
package de.braretix.onx.security.rememberme.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

@ParametersAreNonnullByDefault
public class JustConnectDelegatingRememberMeService implements RememberMeServices, LogoutHandler {

    private static final Logger LOG = LoggerFactory.getLogger(JustConnectDelegatingRememberMeService.class);

    private final ImmutableList<RememberMeServices> _rememberMeServices;
    private final ImmutableList<LogoutHandler> _logoutHandlers;
    /**
     * Defaults to matching every request. The matcher gates only autoLogin; the other callbacks
     * ignore it.
     */
    private RequestMatcher _requestMatcher = AnyRequestMatcher.INSTANCE;

    @Autowired
    @ParametersAreNonnullByDefault
    public JustConnectDelegatingRememberMeService(Iterable<RememberMeServices> allRememberMeServices) {
        // The copy is taken at construction, and its order sets the priority in autoLogin. Guava's
        // copyOf throws NullPointerException if the iterable holds a null element.
        _rememberMeServices = ImmutableList.copyOf(allRememberMeServices);
        // Keeps only the delegates that are LogoutHandler instances. For example, a
        // TokenBasedRememberMeServices subclass implements LogoutHandler through its Spring base
        // class, so it ends up in both lists.
        _logoutHandlers = ImmutableList.copyOf(Iterables.filter(allRememberMeServices, LogoutHandler.class));
    }

    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        LOG.debug("logout");

        for (LogoutHandler handler : _logoutHandlers) {
            try {
                handler.logout(request, response, authentication);
            } catch (RuntimeException e) {
                LOG.error("logout failed for handler: " + handler.getClass().getCanonicalName(), e);
            }
        }
    }

    @Override
    public Authentication autoLogin(HttpServletRequest request, HttpServletResponse response) {
        if (!_requestMatcher.matches(request)) {
            // Returning null tells the caller that no remember-me authentication took place.
            return null;
        }

        for (RememberMeServices handler : _rememberMeServices) {
            try {
                // The first delegate to return a non-null authentication wins. If the first
                // returns null and the second returns an authentication, the third is never asked.
                Authentication authentication = handler.autoLogin(request, response);
                if (authentication != null) {
                    return authentication;
                }
            } catch (RuntimeException e) {
                // A delegate that throws counts as returning null, and the next one is tried.
                LOG.error("autoLogin failed for handler: " + handler.getClass().getCanonicalName(), e);
            }
        }
        // Reached when the list is empty or no delegate produced an authentication.
        return null;
    }

    @Override
    public void loginFail(HttpServletRequest request, HttpServletResponse response) {
        // Every delegate is told, whether or not the request matcher matches.
        for (RememberMeServices handler : _rememberMeServices) {
            try {
                handler.loginFail(request, response);
            } catch (RuntimeException e) {
                LOG.error("loginFail failed for handler: " + handler.getClass().getCanonicalName(), e);
            }
        }
    }

    @Override
    public void loginSuccess(HttpServletRequest request, HttpServletResponse response, Authentication successfulAuthentication) {
        for (RememberMeServices handler : _rememberMeServices) {
            try {
                handler.loginSuccess(request, response, successfulAuthentication);
            } catch (RuntimeException e) {
                LOG.error("loginSuccess failed for handler: " + handler.getClass().getCanonicalName(), e);
            }
        }
    }

    /**
     * The parameter must not be null under the class's non-null default, because autoLogin calls
     * matches on it directly.
     */
    public void setRequestMatcher(RequestMatcher requestMatcher) {
        _requestMatcher = requestMatcher;
    }

}
