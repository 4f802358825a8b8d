package de.braretix.onx.security.trusteddevice.business;

import de.braretix.onx.common.shared.model.ProfileId;

import java.time.Duration;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for issuing and validating trusted device tokens.
 */
@ParametersAreNonnullByDefault
public interface TrustedDeviceTokenService {
	boolean isTokenValidForUser(String trustedDeviceToken, ProfileId profileId);

	/**
	 * Issues a trusted device token for the given profileId.
	 *
	 * @param profileId The id of the profile, for which the token is issued.
	 * @param validity  The validity of the token.
	 * @return A trusted device token for the given profileId, or an empty optional if none was issued.
	 */
	Optional<String> issueToken(ProfileId profileId, Duration validity);
}
