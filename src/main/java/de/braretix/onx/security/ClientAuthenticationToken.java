/*
 * Authentication token for a client, identified by a tenant and a principal string. It marks
 * itself authenticated on construction and carries no credentials.
 */
package de.braretix.onx.security;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Collection;

import org.jspecify.annotations.Nullable;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class ClientAuthenticationToken extends AbstractAuthenticationToken {

  final TenantId _tenantId;

  final String _principal;

  public ClientAuthenticationToken(final TenantId tenantId, final String principal,
      final @Nullable Collection<? extends GrantedAuthority> authorities) {
    // The superclass accepts a null authorities collection and treats it as no authorities.
    super(authorities);

    _tenantId = tenantId;
    _principal = principal;

    // The token is already authenticated when created, so the caller must have verified the client
    // first.
    setAuthenticated(true);
  }

  @Override
  public @Nullable Object getCredentials() {
    return null;
  }

  @Override
  public Object getPrincipal() {
    return _principal;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }

}
