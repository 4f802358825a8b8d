package com.ellebex.toro.account.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each verify method accepts only codes made by its matching generate method. Parameters are
 * non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
public interface VerificationCodeService {

	/**
	 * Generates a hard to fake code for the given id. This can be used
	 * to generate an activation code for a user.
	 * 
	 * @param userId
	 * @see VerificationCodeService#verifyUserActivationCode(String)
	 */
	String generateUserActivationCodeForId(PersonId userId);

	/**
	 * Verifies the given activation code and extracts the corresponding user
	 * id.
	 * 
	 * @param activationCode
	 *            the code is compared to the expected code ignoring case
	 * @return null if the code was invalid and the user id otherwise
	 */
	@CheckForNull
	PersonId verifyUserActivationCode(String activationCode);

	/**
	 * Generates a verification code for temporary login for the given user. A
	 * temporary login code is valid for a given amount of time.
	 * <p>
	 * 
	 * A temporary login code can be verified by
	 * {@link #verifyTemporaryLoginCode(String)}.
	 * 
	 * @param personId
	 * @return a code accepted by {@link #verifyTemporaryLoginCode(String)}.
	 * @see VerificationCodeService#verifyTemporaryLoginCode(String)
	 */
	@Nonnull
	String generateTemporaryLoginCodeForId(PersonId personId);

	/**
	 * @param loginCode
	 * @return the user id if the login code has not timed out and has not been
	 *         faked, and {@code null} otherwise
	 * @see VerificationCodeService#generateTemporaryLoginCodeForId(PersonId)
	 */
	@CheckForNull
	@CheckReturnValue
	PersonId verifyTemporaryLoginCode(String loginCode);
}
