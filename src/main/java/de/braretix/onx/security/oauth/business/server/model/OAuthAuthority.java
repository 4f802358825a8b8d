/*
 * Immutable authority name that Spring Security can use as a GrantedAuthority. Two Guava functions
 * convert strings and other GrantedAuthority objects into it. Instances with the same name are
 * equal no matter how they were created, and toString gives the bare name, so the object prints as
 * the authority itself.
 */
package de.braretix.onx.security.oauth.business.server.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.GrantedAuthority;

/**
 * An authority granted to an OAuth client, for example ROLE_USER.
 */
@ParametersAreNonnullByDefault
public final class OAuthAuthority implements GrantedAuthority, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps each string as it is, with no trimming or case change, so "ROLE_USER" and "role_user"
     * give unequal authorities.
     */
    public static final Function<String, OAuthAuthority> FROM_STRING = new NullPermeableFunction<String, OAuthAuthority>() {
        @Override
        protected OAuthAuthority applySafe(final String authority) {
            return new OAuthAuthority(authority);
        }
    };

    public static final Function<GrantedAuthority, OAuthAuthority> FROM_GRANTED_AUTHORITY =
            new NullPermeableFunction<GrantedAuthority, OAuthAuthority>() {
        @Override
        protected OAuthAuthority applySafe(final GrantedAuthority authority) {
            // An existing OAuthAuthority is returned itself rather than wrapped again. Any other
            // implementation is reduced to its authority string, after which it equals an
            // OAuthAuthority built from that string.
            return authority instanceof OAuthAuthority ? (OAuthAuthority) authority : new OAuthAuthority(authority.getAuthority());
        }
    };

    private final String _authority;

    public OAuthAuthority(@Nonnull final String authority) {
        _authority = authority;
    }

    @Nonnull
    @Override
    public String getAuthority() {
        return _authority;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_authority);
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof OAuthAuthority && Objects.equal(_authority, ((OAuthAuthority) obj)._authority));
    }

    @Override
    public String toString() {
        return _authority;
    }
}
