// Stand-in for the maker's JWT filter library (not served by any registry): the authentication
// the JWT filter puts into the security context for a verified token.
package de.braretix.jwtfilter;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.ReservedClaimNames;
import org.jspecify.annotations.Nullable;
import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * The principal is the token's subject. The token carries no authorities; the application
 * resolves it into its own authentication.
 */
public class JwtAuthenticationToken extends AbstractAuthenticationToken implements JwtClaimsHolder {

    private static final long serialVersionUID = 1L;

    private final String _subject;

    private final String _token;

    private final @Nullable Instant _expirationTime;

    private final ImmutableMap<String, Object> _customJwtClaims;

    /**
     * @param claims the verified claims of {@code token}
     * @param token the compact serialized token
     * @throws MalformedClaimException if subject or expiration time have the wrong type
     */
    public JwtAuthenticationToken(final JwtClaims claims, final String token) throws MalformedClaimException {
        super(List.of());
        _subject = claims.getSubject();
        _token = token;
        final NumericDate expirationTime = claims.getExpirationTime();
        _expirationTime = expirationTime != null ? Instant.ofEpochSecond(expirationTime.getValue()) : null;
        final ImmutableMap.Builder<String, Object> customClaims = ImmutableMap.builder();
        for (final Map.Entry<String, Object> claim : claims
                .getClaimsMap(ReservedClaimNames.INITIAL_REGISTERED_CLAIM_NAMES).entrySet()) {
            if (claim.getValue() != null) {
                customClaims.put(claim.getKey(), claim.getValue());
            }
        }
        _customJwtClaims = customClaims.build();
        setAuthenticated(true);
    }

    @Override
    public String getPrincipal() {
        return _subject;
    }

    @Override
    public String getCredentials() {
        return _token;
    }

    @Override
    public String getSubject() {
        return _subject;
    }

    @Override
    public @Nullable Instant getExpirationTime() {
        return _expirationTime;
    }

    @Override
    public ImmutableMap<String, Object> getCustomJwtClaims() {
        return _customJwtClaims;
    }
}
