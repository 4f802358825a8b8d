/*
 * Ties the failed-login counter, the account lock and trusted-device tokens together for the login
 * flow. A failed attempt is counted at the clock's current time, logged to the authentication log
 * and then passed to the lock service, so the lock decision sees the count that includes this
 * failure. An unlocked account may always log in. A locked account may log in only when a
 * trusted-device token is given that verifies for the same profile. A login string is resolved to
 * a profile by email first and by external id second.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.security.trusteddevice.business.AccountLockService;
import de.braretix.onx.security.trusteddevice.business.FailedLoginCountService;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceService;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceTokenService;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TrustedDeviceServiceImpl implements TrustedDeviceService
{

	private static final Logger AUTHENTICATION_LOGGER = LoggerFactory.getLogger("AUTHENTICATIONLOG");

	private final Clock _clock;
	private final FailedLoginCountService _failedLoginCountService;
	private final AccountLockService _accountLockService;
	private final TrustedDeviceTokenService _tokenService;
	private final PersonService _personService;
	private final ExternalPersonAccessor _externalPersonAccessor;

	@Autowired
	public TrustedDeviceServiceImpl(
		@Qualifier("javaTimeClock") final Clock clock,
		final FailedLoginCountService failedLoginCountService,
		final AccountLockService accountLockService,
		final TrustedDeviceTokenService trustedDeviceTokenService,
		final PersonService personService,
		final ExternalPersonAccessor externalPersonAccessor)
	{
		_clock = clock;
		_failedLoginCountService = failedLoginCountService;
		_accountLockService = accountLockService;
		_tokenService = trustedDeviceTokenService;
		_personService = personService;
		_externalPersonAccessor = externalPersonAccessor;
	}

	@Override
	public void handleFailedLoginAttempt(final ProfileId profileId)
	{
		final LocalDateTime now = LocalDateTime.now(_clock);
		final FailedLoginCount failedLoginCount = _failedLoginCountService.countFailedLoginAttempt(profileId, now);
		AUTHENTICATION_LOGGER.info("Failed login attempt. {}", failedLoginCount.toString());
		// This must come after counting because the lock decision reads the updated count; with
		// the default maximum of 5, the sixth failure in one window locks the account.
		_accountLockService.lockAccountIfNecessary(failedLoginCount);
	}

	@Override
	public boolean accountMayLogIn(final ProfileId profileId, @Nullable final String trustedDeviceToken)
	{
		final boolean accountIsLocked = _accountLockService.isAccountLocked(profileId);
		// Unlocked gives true whatever the token. Locked without a token gives false. Only a
		// locked account with a token reaches verification, and there a token belonging to another
		// profile is refused.
		if (trustedDeviceToken == null || !accountIsLocked)
		{
			return !accountIsLocked;
		}

		// The token is consulted only when the account is locked, so an invalid token never blocks
		// an unlocked account.
		return _tokenService.isTokenValidForUser(trustedDeviceToken, profileId);
	}

	@Override
	public boolean accountMayLogIn(final String loginNameOrEmail, @Nullable final String trustedDeviceToken)
	{
		// A blank login, or one that matches no person, gives true, so unknown logins are not
		// refused by this check.
		return getUserFromLogin(loginNameOrEmail).map(profileId -> accountMayLogIn(profileId, trustedDeviceToken))
			.orElse(true);
	}

	@Nonnull
	private Optional<ProfileId> getUserFromLogin(@Nullable final String loginMail)
	{

		// Null or blank input skips the lookup. A login that matches no email is looked up as the
		// login name the person import keeps (the external id).
		if (Strings.nullToEmpty(loginMail).isBlank())
		{
			return Optional.empty();
		}

		// The email lookup wins, and the external id lookup runs only when no person has that
		// email; both paths end as a ProfileId.
		return Optional.ofNullable(_personService.getPersonByEmail(loginMail))
			.map(dbPerson -> dbPerson.getId())
			.or(() -> Optional.ofNullable(_externalPersonAccessor.getPersonIdByExternalId(loginMail)))
			.map(PersonId::asProfileId);
	}

	@Override
	public Optional<String> issueTrustedDeviceToken(final ProfileId profileId, final Duration lifetime)
	{
		// An empty result means issuing failed, and the cookie manager then writes no cookie.
		return _tokenService.issueToken(profileId, lifetime);
	}
}
