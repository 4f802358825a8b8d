/*
 * Converts Spring Security authentication exceptions into the application's LoginException, or
 * only its error code, which is either returned or thrown.
 */
package de.braretix.onx.security.service;

import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.person.shared.model.LoginException.LoginErrorCode;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.AuthenticationException;

@ParametersAreNonnullByDefault
public interface AuthenticationExceptionErrorCodeMapper {

  /**
   * The shown implementation never returns normally here; it throws whatever transform builds.
   */
  void transformAndThrow(AuthenticationException authenticationException) throws LoginException;

  @Nonnull
  LoginErrorCode getErrorCode(AuthenticationException authenticationException);

  @Nonnull
  LoginException transform(AuthenticationException authenticationException);
}
