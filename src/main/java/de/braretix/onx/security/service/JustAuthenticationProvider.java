package de.braretix.onx.security.service;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * AuthenticationProvider to mark application internal ones compared to extension points.
 */
public interface JustAuthenticationProvider extends AuthenticationProvider {
  // intentionally empty
}
