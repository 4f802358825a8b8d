/*
 * Declares the check of whether a profile's account is locked and the step that may lock it given
 * a FailedLoginCount.
 */
package de.braretix.onx.security.trusteddevice.business;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AccountLockService {
	boolean isAccountLocked(ProfileId profileId);

	void lockAccountIfNecessary(FailedLoginCount lockedAccountCount);
}
