// Stand-in for the maker's JWT filter library (not served by any registry): the servlet filter
// that verifies the login JWT of a request and puts a JwtAuthenticationToken into the security
// context.
package de.braretix.jwtfilter;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Takes the JWT from the {@code just-token} header or from an {@code Authorization: Bearer}
 * header. The {@code just-id} cookie alone is accepted only on requests matching the
 * cookie-only matcher: a cookie is sent by the browser on cross-site requests too, a custom
 * header is not. Requests matching the ignore matcher are passed on untouched. A missing or
 * invalid token leaves the security context as it is; the request always continues down the
 * chain.
 */
public class JwtAuthenticationProcessingFilter extends GenericFilterBean {

    private static final Logger LOG = LoggerFactory.getLogger(JwtAuthenticationProcessingFilter.class);

    private static final String TOKEN_HEADER = "just-token";

    private static final String TOKEN_COOKIE = "just-id";

    private static final String BEARER_PREFIX = "Bearer ";

    private final JwtVerifier _verifier;

    private RequestMatcher _ignoreFilterMatcher = request -> false;

    private RequestMatcher _allowCookieOnlyVerificationMatcher = request -> false;

    public JwtAuthenticationProcessingFilter(final JwtVerifier verifier) {
        _verifier = verifier;
    }

    /**
     * Requests matching {@code matcher} are not looked at by this filter.
     */
    public JwtAuthenticationProcessingFilter applyIgnoreFilterMatcher(final RequestMatcher matcher) {
        _ignoreFilterMatcher = matcher;
        return this;
    }

    /**
     * Requests matching {@code matcher} may be authenticated by the {@code just-id} cookie alone.
     */
    public JwtAuthenticationProcessingFilter applyAllowCookieOnlyVerificationMatcher(final RequestMatcher matcher) {
        _allowCookieOnlyVerificationMatcher = matcher;
        return this;
    }

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain)
            throws IOException, ServletException {
        if (req instanceof HttpServletRequest request && !_ignoreFilterMatcher.matches(request)) {
            final String token = findToken(request);
            if (token != null) {
                authenticate(token);
            }
        }
        chain.doFilter(req, res);
    }

    private void authenticate(final String token) {
        try {
            final JwtClaims claims = _verifier.verify(new JwtVerificationConstraintBuilder().withRequireSubject(), token);
            SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(claims, token));
        } catch (final InvalidJwtException | MalformedClaimException e) {
            LOG.debug("Rejected JWT: {}", e.getMessage());
        } catch (final JwtKeyLoadingException e) {
            LOG.error("Could not load the keys to verify a JWT", e);
        }
    }

    private @Nullable String findToken(final HttpServletRequest request) {
        final String headerToken = request.getHeader(TOKEN_HEADER);
        if (headerToken != null && !headerToken.isBlank()) {
            return headerToken.trim();
        }
        final String authorization = request.getHeader("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
            final String bearerToken = authorization.substring(BEARER_PREFIX.length()).trim();
            if (!bearerToken.isEmpty()) {
                return bearerToken;
            }
        }
        if (_allowCookieOnlyVerificationMatcher.matches(request) && request.getCookies() != null) {
            for (final Cookie cookie : request.getCookies()) {
                if (TOKEN_COOKIE.equals(cookie.getName()) && !cookie.getValue().isBlank()) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
