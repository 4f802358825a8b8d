package de.braretix.onx.security.service.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.ExternalPersonAccessor;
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
  private final ExternalPersonAccessor _externalPersonAccessor;

  @Autowired
  public AuthenticationFailureCounter(PersonService personService,
          TrustedDeviceService trustedDeviceService, ExternalPersonAccessor externalPersonAccessor) {
    _personService = personService;
    _trustedDeviceService = trustedDeviceService;
    _externalPersonAccessor = externalPersonAccessor;
  }

  public void countFailedAuthentication(Principal attemptingUser) {
    // The principal name is used as the login email, else as the login name the person import
    // keeps (the external id).
    String loginEmail = attemptingUser.getName();
    DBPerson person = _personService.getPersonByEmail(loginEmail);
    PersonId personId = person != null ? person.getId() : _externalPersonAccessor.getPersonIdByExternalId(loginEmail);
    // An unknown name is only logged at debug level, so failures for names that match no person
    // are not counted.
    if (personId == null) {
      LOG.debug("Could not find person entry for user attempting log-in: {}", loginEmail);
    } else {
      _trustedDeviceService.handleFailedLoginAttempt(personId.asProfileId());
    }
  }

}
