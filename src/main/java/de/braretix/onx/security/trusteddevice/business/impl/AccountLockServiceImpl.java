/*
 * Decides and records temporary account locks from failed-login counts. lockAccountIfNecessary
 * stores a lock ending a configured number of minutes after the clock's current time once a count
 * exceeds the configured maximum. isAccountLocked reads that stored end time back and compares it
 * with the same clock. The settings can switch the check off, and then no account is reported
 * locked even though locks are still written.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.AccountLockService;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;
import de.braretix.onx.security.trusteddevice.integration.persistence.AccountLockDAO;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AccountLockServiceImpl implements AccountLockService
{
	private static final Logger AUTHENTICATION_LOGGER = LoggerFactory.getLogger("AUTHENTICATIONLOG");

	private final Clock _clock;
	private final AccountLockDAO _accountLockDAO;
	private final Settings _settings;
	private final int _maxFailedAttempts;
	private final int _lockoutMinutes;

	public AccountLockServiceImpl(@Qualifier("javaTimeClock") final Clock clock,
		final AccountLockDAO accountLockDAO,
		@Value("${just.security.failedLogin.maxAttempts:5}")
		final int maxFailedAttempts,
		@Value("${just.security.failedLogin.lockoutMinutes:60}")
		final int lockoutMinutes,
		final Settings settings)
	{
		_clock = clock;
		_accountLockDAO = accountLockDAO;
		_maxFailedAttempts = maxFailedAttempts;
		_lockoutMinutes = lockoutMinutes;
		_settings = settings;
	}

	@Override
	public void lockAccountIfNecessary(final FailedLoginCount failedLoginCount)
	{

		// The comparison is strict, so with the default maximum of 5 a count of 6 locks the
		// account and a count of 5 does not.
		if (failedLoginCount.getFailCount() > _maxFailedAttempts)
		{
			final PersonId personId = failedLoginCount.getProfileId().asPersonId();

			// This runs again for every failure above the threshold, each time with an end time
			// counted from that failure. With the default 60 minutes, a failure at 10:00 asks for
			// a lock until 11:00.
			_accountLockDAO.insertOrUpdateAccountLock(personId,
				LocalDateTime.now(_clock).plusMinutes(_lockoutMinutes));

			AUTHENTICATION_LOGGER.warn(
				"{}'s account is locked for {} minutes.",
				personId.asProfileId(),
				_lockoutMinutes);
		}
	}

	@Override
	public boolean isAccountLocked(final ProfileId profileId)
	{

		// The switch only affects reading; lockAccountIfNecessary keeps storing locks while it is
		// off.
		if (!_settings.isAccountLockEnabled())
		{
			return false;
		}

		final Optional<DBAccountLock> lock = _accountLockDAO.getAccountLockForPerson(profileId.asPersonId());
		if (lock.isPresent())
		{
			// isAfter is strict, so a lock until 11:00 is still reported as locked at exactly
			// 11:00 and only counts as expired just after.
			final boolean isExpired = LocalDateTime.now(_clock).isAfter(lock.get().getLockedUntil());
			return !isExpired;
		}
		else
		{
			return false;
		}
	}
}
