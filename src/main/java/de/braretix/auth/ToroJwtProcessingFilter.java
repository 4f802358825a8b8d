package de.braretix.auth;

import de.braretix.jwtfilter.JwtAuthenticationProcessingFilter;
import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * A JWT Request Filter to process a request and apply an authentication to the current thread (if applicable) using the JustAuthenticationProvider.
 * 
 *
 */
@ParametersAreNonnullByDefault
public class ToroJwtProcessingFilter extends JwtAuthenticationProcessingFilter {
    private final JustAuthenticationProvider _jwtTokenAuthenticationProvider;
    private final FrontendLoginService _frontEndloginService;

    /**
     * Creates a new {@link JwtAuthenticationProcessingFilter}.
     * 
     * @param verifier
     *            the verifier to be used to verify the JWT on requests.
     * @param jwtTokenAuthenticationProvider
     *            the JustAuthenticationProvider to get the authentication if the principal of the created {@link JwtAuthenticationToken} is resolved (i.e., the JWT is valid).
     * @param frontEndloginService
     *            the service used to log out locked or disabled users.
     */
    ToroJwtProcessingFilter(final JwtVerifier verifier, final JustAuthenticationProvider jwtTokenAuthenticationProvider, FrontendLoginService frontEndloginService) {
        super(verifier);
        _jwtTokenAuthenticationProvider = jwtTokenAuthenticationProvider;
        _frontEndloginService = frontEndloginService;
    }

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
        // The super type gets a no-op chain so it cannot continue the real chain itself. Otherwise
        // downstream filters would run before the token is resolved, and again at the end of this
        // method.
        final var noOpFilterChain = (FilterChain) (r, s) -> {
        };
        // this first passes the call to the super type so that the super type can do its work. It provides the call with
        // a no-op filter chain.
        super.doFilter(req, res, noOpFilterChain);

        // the super call may have set a JwtAuthenticationToken
        var authentication = SecurityContextHolder.getContext().getAuthentication();

        // if the token is a JwtAuthenticationToken, it is resolved into the actual authentication
        if (authentication instanceof JwtAuthenticationToken) {
            // The provider returns null for tokens it cannot map, which clears the authentication,
            // so the request continues unauthenticated. Any AuthenticationException other than
            // locked or disabled propagates out of this filter.
            try {
                // using the JustAuthenticationProvider we get the authentication for the resolved principal and set it to the current context.
                SecurityContextHolder.getContext().setAuthentication(_jwtTokenAuthenticationProvider.authenticate(authentication));
            } catch (LockedException | DisabledException e) {
                // After logout, the request still continues down the chain below.
                _frontEndloginService.logout((HttpServletRequest) req, (HttpServletResponse) res);
            }

        }

        // For all combinations of filters resolved, we call the next filter in the filter chain.
        chain.doFilter(req, res);
    }

}
