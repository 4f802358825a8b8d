/*
 * Turns a redirect into a server-side forward to the same URL when one is possible. Otherwise it
 * falls back to the normal client redirect of DefaultRedirectStrategy.
 */
package de.braretix.onx.security.web;

import com.ellebex.toro.server.CachingUtil;

import java.io.IOException;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.web.DefaultRedirectStrategy;

public class ForwardRedirectStrategy extends DefaultRedirectStrategy {

    @Override
    public void sendRedirect(final HttpServletRequest request, final HttpServletResponse response, final String url)
        throws IOException {
        CachingUtil.setNoCache(request, response);
        final RequestDispatcher dispatcher = request.getRequestDispatcher(url);

        try {
            // A forward only works while nothing has been committed, so a null dispatcher or a
            // committed response goes straight to the client redirect below.
            if (dispatcher != null && !response.isCommitted()) {
                dispatcher.forward(request, response);

                return;
            }
        } catch (final ServletException e) {
            // Once the response is committed, a redirect can no longer be sent, so the failure is
            // wrapped to fit the IOException-only signature.
            if (response.isCommitted()) {
                throw new IOException(e);
            }
        }

        // Also reached when the forward throws ServletException before the response is committed.
        super.sendRedirect(request, response, url);
    }
}
