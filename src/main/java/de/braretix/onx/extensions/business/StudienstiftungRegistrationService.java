/*
 * Declares a registration service type that adds no members to RegistrationService.
 */
package de.braretix.onx.extensions.business;

import de.braretix.onx.person.business.RegistrationService;

public interface StudienstiftungRegistrationService extends RegistrationService {

}
