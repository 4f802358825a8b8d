/*
 * Exposes, as an iterable, the authentication providers that an implementation hands login checks
 * to.
 */
package de.braretix.onx.security.service;

import javax.annotation.Nonnull;

import org.springframework.security.authentication.AuthenticationProvider;

public interface HasAuthenticationProvider {

  @Nonnull
  Iterable<AuthenticationProvider> getProviders();
}
