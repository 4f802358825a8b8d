/*
 * Declares counting one failed login attempt for a profile at a given time, returning a non-null
 * FailedLoginCount.
 */
package de.braretix.onx.security.trusteddevice.business;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface FailedLoginCountService {
	@Nonnull
	FailedLoginCount countFailedLoginAttempt(ProfileId profileId, LocalDateTime loginAttemptTime);
}
