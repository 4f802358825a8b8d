/*
 * Implements logout by delegating to the servlet container's own request logout, and is registered
 * as a Spring service.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.onx.authorization.business.FrontendLoginService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FrontendLoginServiceImpl implements FrontendLoginService {

    private static final Logger LOG = LoggerFactory.getLogger(FrontendLoginServiceImpl.class);

    @Override
    public void logout(final HttpServletRequest request, final HttpServletResponse response) {
        try {
            // Afterwards the container reports a null user principal, remote user and auth type
            // for this request.
            request.logout();
        } catch (ServletException e) {
            // The exception is only logged, so callers cannot tell a failed logout from a
            // successful one.
            LOG.error("error occurred while logging out", e);
        }
    }
}
