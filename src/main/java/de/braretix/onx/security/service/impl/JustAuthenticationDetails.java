/*
 * Immutable, serializable holder for the trusted-device cookie value sent with a login attempt;
 * the value may be null.
 */
package de.braretix.onx.security.service.impl;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustAuthenticationDetails implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String _trustedDeviceCookie;

  public JustAuthenticationDetails(@Nullable String trustedDeviceCookie) {
    _trustedDeviceCookie = trustedDeviceCookie;
  }

  /**
   * Null when no cookie value was supplied; the authentication manager passes it on as it is to
   * the trusted-device check.
   */
  @CheckForNull
  public String getTrustedDeviceCookie() {
    return _trustedDeviceCookie;
  }
}
