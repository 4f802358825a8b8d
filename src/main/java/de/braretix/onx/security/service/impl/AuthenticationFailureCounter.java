package de.braretix.onx.security.service.impl;

import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceService;

import java.security.Principal;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Hands failed logins to the trusted device service, which keys them by profile id.
 */
@Service
@ParametersAreNonnullByDefault
public class AuthenticationFailureCounter {

  private static final Logger LOG = LoggerFactory.getLogger(AuthenticationFailureCounter.class);

  private final PersonService _personService;
  private final TrustedDeviceService _trustedDeviceService;

  @Autowired
  public AuthenticationFailureCounter(PersonService personService,
          TrustedDeviceService trustedDeviceService) {
    _personService = personService;
    _trustedDeviceService = trustedDeviceService;
  }

  public void countFailedAuthentication(Principal attemptingUser) {
    // The principal name is used as the login email.
    String loginEmail = attemptingUser.getName();
    DBPerson person = _personService.getPersonByEmail(loginEmail);
    // An unknown email is only logged at debug level, so failures for names that match no person
    // are not counted.
    if (person == null) {
      LOG.debug("Could not find person entry for user attempting log-in: {}", loginEmail);
    } else {
      _trustedDeviceService.handleFailedLoginAttempt(person.getId().asProfileId());
    }
  }

}
