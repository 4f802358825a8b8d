/*
 * Ends a person's logins on mobile devices and counts how many such logins that person has.
 */
package de.braretix.onx.security.service;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MobileLogoutService {

  void logoutFromMobileDevices(PersonId personId);

  long countMobileLogins(PersonId personId);

}
