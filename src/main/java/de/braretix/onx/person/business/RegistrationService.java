/*
 * Registration entry points: registering from a RegistrationModel, with an optional invitation id,
 * and building an activation link. It also creates profiles, requests activation by e-mail,
 * returns the registration fields for a language and checks e-mail registration. Validation
 * problems surface as RegistrationValidationException.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.model.Profile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface RegistrationService
{
    @Nonnull
    RegistrationResult register(RegistrationModel rm, @Nullable String invitationId) throws RegistrationValidationException;

    @Nonnull
    String generateActivationLink(DBPerson dbPerson);

    /**
     * The checked variant needs a user context, may throw PermissionDeniedException and returns
     * the Profile. The variant below skips the authorization check and returns only a ProfileId.
     */
    @Nonnull
    Profile createProfile(
            RegistrationModel rm,
            AuthorizationCheckContextWithUserId ctxWithUser)
            throws RegistrationValidationException, PermissionDeniedException;

    ProfileId createProfileWithoutAuthCheck(
            RegistrationModel rm) throws RegistrationValidationException;

    /**
     * Takes a nullable email.
     */
    void requestActivation(@Nullable String email);

    @Nonnull
    RegistrationFields getRegistrationFields(@Nullable String language);

    boolean isEmailRegistered(String email);
}
