/*
 * Passes one authentication-success event on to a configured list of handlers. Each handler is
 * called in list order with the same request, response and authentication.
 */
package de.braretix.onx.security.web.authentication;

import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

@ParametersAreNonnullByDefault
public class DelegatingAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    /**
     * Starts empty, so until setSuccessHandlers is called a successful login triggers no handler.
     */
    private ImmutableList<AuthenticationSuccessHandler> _handlers = ImmutableList.of();

    public void setSuccessHandlers(final Iterable<AuthenticationSuccessHandler> handlers) {
        // Takes an immutable snapshot, so later changes to the passed Iterable have no effect, and
        // Guava's copyOf throws NullPointerException on a null element.
        _handlers = ImmutableList.copyOf(handlers);
    }

    @Override
    public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
                                        final Authentication authentication)
        throws IOException, ServletException {
        // An exception from one handler propagates and skips every handler after it.
        for (final AuthenticationSuccessHandler handler : _handlers) {
            handler.onAuthenticationSuccess(request, response, authentication);
        }
    }
}
