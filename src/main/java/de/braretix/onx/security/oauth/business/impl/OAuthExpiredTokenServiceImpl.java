/*
 * Asks the token write service to remove expired tokens, passing a cutoff derived from the
 * injected Clock instead of system time.
 */
package de.braretix.onx.security.oauth.business.impl;

import de.braretix.onx.security.oauth.business.OAuthExpiredTokenService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.toolbox.clock.Clock;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class OAuthExpiredTokenServiceImpl implements OAuthExpiredTokenService
{

	private final OAuthTokenWriteDataService _oAuthTokenWriteDataService;
	private final Clock _clock;

	@Autowired
	public OAuthExpiredTokenServiceImpl(final OAuthTokenWriteDataService oAuthTokenWriteDataService, final Clock clock)
	{
		_oAuthTokenWriteDataService = oAuthTokenWriteDataService;
		_clock = clock;
	}

	@Override
	public void deleteExpiredTokens()
	{
		// The cutoff is seven days before now: with now at noon on day 10, the service receives
		// noon on day 3.
		_oAuthTokenWriteDataService.removeExpiredTokens( _clock.now().minusDays( 7 ) );
	}
}
