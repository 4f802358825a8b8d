/*
 * Issues a trusted-device token after a successful login, stores it in an HTTP-only cookie, and
 * reads that cookie back. The success-handler callback and the remember-me loginSuccess callback
 * both take the same path. The user id from the authentication is turned into a token by the
 * trusted-device service, and a cookie is written only when a token comes back. The cookie's max
 * age and the token lifetime share one configured duration, 30 days by default. autoLogin always
 * returns null and loginFail does nothing.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceCookieService;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceService;

import java.time.Duration;
import java.util.Optional;

import javax.annotation.Nonnull;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.stereotype.Service;

@Service(value = "trustedDeviceCookieManager")
public class TrustedDeviceCookieManagerImpl
	implements AuthenticationSuccessHandler, RememberMeServices, TrustedDeviceCookieService
{

	/**
	 * Shared by writeCookie and getTrustedDeviceJwt, so renaming it means cookies already on
	 * clients are no longer read.
	 */
	private static final String COOKIE_NAME = "trusted-device";

	private final TrustedDeviceService _trustedDeviceService;

	private final Duration _cookieMaxAge;

	public TrustedDeviceCookieManagerImpl(
		final TrustedDeviceService trustedDeviceService,
		@Value("${just.security.trusteddevicecookie.maxAgeInDays:30}") final int cookieMaxAgeInDays)
	{
		_trustedDeviceService = trustedDeviceService;
		// One duration drives both the token lifetime and the cookie max age, so both expire
		// together; the default of 30 days is 2592000 seconds.
		_cookieMaxAge = Duration.ofDays(cookieMaxAgeInDays);
	}

	@Override
	public void onAuthenticationSuccess(
		final HttpServletRequest request,
		final HttpServletResponse response,
		final Authentication authentication)
	{
		addCookie(request, response, authentication);
	}

	@Nonnull
	private Optional<String> createDeviceCookieTokenFromAuthentication(final Authentication successfulAuthentication)
	{
		// A null user id yields an empty Optional, so no token is requested and no cookie is
		// written instead of an exception being raised.
		return Optional.ofNullable(SecurityUtils.getUserIdOrNull(successfulAuthentication))
			.flatMap(this::createDeviceCookieTokenFromPersonId);
	}

	@Nonnull
	private Optional<String> createDeviceCookieTokenFromPersonId(final PersonId personId)
	{
		// This is empty when the token service could not issue a token, and callers then skip the
		// cookie.
		return _trustedDeviceService.issueTrustedDeviceToken(personId.asProfileId(), _cookieMaxAge);
	}

	private void addCookie(
		final HttpServletRequest request,
		final HttpServletResponse response,
		final Authentication authentication)
	{

		createDeviceCookieTokenFromAuthentication(authentication).ifPresent(token -> writeCookie(
			request,
			response,
			token));
	}

	private void writeCookie(final HttpServletRequest request, final HttpServletResponse response, final String token)
	{
		// The cookie API takes max age in seconds, so the day-based duration is converted here to
		// match the token lifetime.
		CookieUtil.newCookie(COOKIE_NAME, token).httpOnly(true).maxAge((int) _cookieMaxAge
			.getSeconds()).request(request).add(response);
	}

	@Override
	public void addTrustedDeviceCookieForPerson(
		final HttpServletRequest request,
		final HttpServletResponse response,
		final PersonId personId)
	{
		// This lets callers that know the person but hold no Authentication set the same cookie.
		createDeviceCookieTokenFromPersonId(personId).ifPresent(token -> writeCookie(request, response, token));
	}

	@Override
	public String getTrustedDeviceJwt(final HttpServletRequest request)
	{
		// The value is not checked here; TrustedDeviceTokenServiceImpl.isTokenValidForUser is what
		// verifies such a token against a profile.
		return CookieUtil.getCookieValueOrNull(COOKIE_NAME, request);
	}

	@Override
	public Authentication autoLogin(
		final HttpServletRequest request,
		final HttpServletResponse response)
	{
		// Returning null means this remember-me implementation never builds an Authentication from
		// the cookie.
		return null;
	}

	@Override
	public void loginFail(
		final HttpServletRequest request,
		final HttpServletResponse response)
	{
	}

	@Override
	public void loginSuccess(
		final HttpServletRequest request,
		final HttpServletResponse response,
		final Authentication successfulAuthentication)
	{
		// Same path as onAuthenticationSuccess, so whichever of the two callbacks is invoked sets
		// the cookie.
		addCookie(request, response, successfulAuthentication);
	}
}
