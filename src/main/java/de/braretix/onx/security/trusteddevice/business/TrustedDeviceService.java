/*
 * Declares trusted-device handling: recording a failed login, deciding whether an account may log
 * in by profile id or username with an optional device token, and issuing a token for a validity
 * period.
 */
package de.braretix.onx.security.trusteddevice.business;

import de.braretix.onx.common.shared.model.ProfileId;

import java.time.Duration;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TrustedDeviceService {
	void handleFailedLoginAttempt(ProfileId profileId);

	boolean accountMayLogIn(ProfileId profileId, @Nullable String trustedDeviceToken);
	boolean accountMayLogIn(String username, @Nullable String trustedDeviceToken);

	Optional<String> issueTrustedDeviceToken(ProfileId profileId, Duration validity);
}
