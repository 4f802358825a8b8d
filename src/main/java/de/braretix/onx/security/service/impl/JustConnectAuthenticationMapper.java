/*
 * Maps Spring Security authentication exceptions to LoginException error codes. transform holds
 * the only mapping, and getErrorCode and transformAndThrow both go through it, so all three
 * methods give the same answer for the same exception.
 */
package de.braretix.onx.security.service.impl;

import static de.braretix.onx.person.shared.model.LoginException.LoginErrorCode.ACCOUNT_BLOCKED;
import static de.braretix.onx.person.shared.model.LoginException.LoginErrorCode.ACCOUNT_NOT_ACTIVE;
import static de.braretix.onx.person.shared.model.LoginException.LoginErrorCode.BAD_PASSWORD_OR_USERNAME;

import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.person.shared.model.LoginException.LoginErrorCode;
import de.braretix.onx.security.service.AuthenticationExceptionErrorCodeMapper;

import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Service;

@Service
public class JustConnectAuthenticationMapper implements AuthenticationExceptionErrorCodeMapper {

  @Override
  public LoginErrorCode getErrorCode(AuthenticationException authenticationException) {
    return transform(authenticationException).getError();
  }

  @Override
  public LoginException transform(AuthenticationException authenticationException) {

    LoginErrorCode errorCode;
    // Expired credentials are reported like a wrong password, so the caller gets the generic code
    // rather than a separate one.
    if (authenticationException instanceof CredentialsExpiredException) {
      errorCode = BAD_PASSWORD_OR_USERNAME;
    } else if (authenticationException instanceof LockedException) {
      // Locked and expired accounts share ACCOUNT_BLOCKED. LockedException is also what the
      // authentication manager throws when the trusted-device check refuses a login.
      errorCode = ACCOUNT_BLOCKED;
    } else if (authenticationException instanceof DisabledException) {
      // disabled account means still in activation process
      errorCode = ACCOUNT_NOT_ACTIVE;
    } else if (authenticationException instanceof AccountExpiredException) {
      errorCode = ACCOUNT_BLOCKED;
    } else {
      // Any other exception, including BadCredentialsException and wrapped internal errors, falls
      // back to the generic bad-credentials code.
      errorCode = BAD_PASSWORD_OR_USERNAME;
    }
    return new LoginException(errorCode);
  }

  @Override
  public void transformAndThrow(AuthenticationException authenticationException) throws
          LoginException {
    // Always throws, because transform never returns null: it always constructs a new exception.
    throw transform(authenticationException);
  }
}
