/*
 * Builds authentication details for each login request by reading the trusted-device token through
 * the cookie service and wrapping it in JustAuthenticationDetails. The authentication manager
 * reads that value to decide whether the account may log in. It then clears the details before any
 * provider runs.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.security.trusteddevice.business.TrustedDeviceCookieService;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;

public class JustAuthenticationDetailsSource implements
        AuthenticationDetailsSource<HttpServletRequest, Object> {

  private final TrustedDeviceCookieService _trustedDeviceCookieService;

  public JustAuthenticationDetailsSource(TrustedDeviceCookieService trustedDeviceCookieService) {
    _trustedDeviceCookieService = trustedDeviceCookieService;
  }

  @Override
  public Object buildDetails(HttpServletRequest httpServletRequest) {
    String trustedDeviceJwt = _trustedDeviceCookieService.getTrustedDeviceJwt(httpServletRequest);
    return new JustAuthenticationDetails(trustedDeviceJwt);
  }
}
