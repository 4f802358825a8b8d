/*
 * Triggers deletion of expired tokens on a cron schedule by delegating to the injected
 * OAuthExpiredTokenService. It carries no Spring stereotype itself and is created by
 * ExpiredTokenCleanupConfiguration.
 */
package de.braretix.onx.security.oauth.business.impl;

import de.braretix.onx.security.oauth.business.OAuthExpiredTokenService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.scheduling.annotation.Scheduled;

@ParametersAreNonnullByDefault
public class ExpiredTokenCleanupScheduler {

    private final OAuthExpiredTokenService _expiredTokenService;

    public ExpiredTokenCleanupScheduler(OAuthExpiredTokenService expiredTokenService) {
        _expiredTokenService = expiredTokenService;
    }

    @Scheduled(cron = "0 0 7 1 1/1 ?") // At 07:00 on the first day of every month.
    void deleteExpiredTokens() {
        _expiredTokenService.deleteExpiredTokens();
    }
}
