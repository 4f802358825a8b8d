/*
 * Exposes one internal POST endpoint that reads a JSON request body, converts it into a
 * registration model and passes it to the registration service, returning the resulting profile id
 * as JSON. The injected service is the controller's only state.
 */
package de.braretix.profile.api.controller.internal;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.profile.api.controller.internal.model.InternalCreateProfileModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/profile")
@Tag(name = "Profile - Internal")
public class InternalProfileController {

  private final RegistrationService _registrationService;

  @Autowired
  public InternalProfileController( final RegistrationService registrationService ) {
    _registrationService = registrationService;
  }

  @RequestMapping(
      value = "/createprofile",
      method = RequestMethod.POST,
      produces = APPLICATION_JSON_VALUE )
  @Operation( description = "Creates a new, activated profile (unless the email is already taken)." )
  @Nonnull
  public ProfileId createNewProfile(
      @RequestBody final InternalCreateProfileModel profileModel
  ) throws RegistrationValidationException {
    // Conversion runs before the service call, so a failure while building the registration model
    // means no profile creation is attempted.
    final RegistrationModel registrationModel = profileModel.toRegistrationModel();
    // Uses the service's createProfileWithoutAuthCheck variant. A RegistrationValidationException
    // it throws is not caught here and leaves the handler unchanged, so Spring's exception
    // handling decides the HTTP response.
    return _registrationService.createProfileWithoutAuthCheck( registrationModel );
  }
}
