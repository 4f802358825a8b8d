/*
 * Exposes one internal POST endpoint that turns a JSON profile request into a new profile. The
 * body is bound to InternalCreateProfileModel and converted to a RegistrationModel. It is then
 * passed to RegistrationService.createProfileWithoutAuthCheck, and the returned ProfileId is
 * written back as JSON.
 */
package de.braretix.api.profile.controller.internal;

import de.braretix.api.profile.controller.internal.model.InternalCreateProfileModel;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/rest/internal/profile")
@Tag(name = "Profile - Internal")
public class InternalProfileController
{
    /**
     * Set once through the constructor and shared by all requests; the controller keeps no other
     * state.
     */
    private final RegistrationService _registrationService;

    @Autowired
    public InternalProfileController(final RegistrationService registrationService)
    {
        _registrationService = registrationService;
    }

    @RequestMapping(value = "/createprofile", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Creates a new, activated profile (unless the email is already taken).")
    public ProfileId createNewProfile(@RequestBody final InternalCreateProfileModel profileModel)
        throws RegistrationValidationException
    {
        // The request model is converted before the service call, so the service only receives its
        // own model type. RegistrationValidationException is not caught here; it propagates to
        // Spring's exception handling.
        final RegistrationModel registrationModel = profileModel.toRegistrationModel();
        return _registrationService.createProfileWithoutAuthCheck(registrationModel);
    }
}
