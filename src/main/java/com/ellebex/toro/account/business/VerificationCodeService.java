package com.ellebex.toro.account.business;

import de.braretix.onx.common.shared.model.PersonId;

import org.jspecify.annotations.Nullable;

/**
 * Service for generating and verifying codes that can be sent during user-registration or login.
 */
public interface VerificationCodeService {
    /**
     * Generates a secret string containing the {@param userId}
     *
     * @param userId the Id from a user to create an activation code for.
     * @return a secret string representation of the user-id that must be sent to the user over a channel he has access to so he
     * can verify his identity.
     */
    public String generateUserActivationCodeForId(PersonId userId);

    /**
     * Verifies the user-activation code. If the user-activation code is valid for a given user, returns the id from the matching user.
     *
     * @param userActivationCode the secret user-activation code that was originally generated with
     *                           {@link #generateUserActivationCodeForId} and returned to the user.
     * @return the user-id from within the verified user-activation code, if it was valid - {@code null} otherwise.
     */
    public @Nullable PersonId verifyUserActivationCode(String userActivationCode);

    /**
     * Generates a secret, temporary login-code that allows a user (identified by the user-id) to login.
     *
     * @param userId the Id from a user to create an activation code for.
     * @return a secret string representation of the user-id and a timestamp which can be used in context of a URL to directly login
     * as the user.
     */
    public String generateTemporaryLoginCodeForId(PersonId userId);

    /**
     * Verifies the temporary login code. If the temporary login code is valid for a given user, returns the id from the
     * matching user.
     *
     * @param loginCode the code used to login as a specific user based on values prepared with
     *                  {@link #generateTemporaryLoginCodeForId}.
     * @return the user-id from within the verified login code, if it was valid - {@code null} otherwise.
     */
    public @Nullable PersonId verifyTemporaryLoginCode(String loginCode);
}
