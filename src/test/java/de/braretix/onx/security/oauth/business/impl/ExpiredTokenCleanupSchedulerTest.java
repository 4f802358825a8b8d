/*
 * Seeds four access tokens through the write service and then calls the scheduler's deletion
 * method once, directly. The tokens differ in their own expiry and in whether they carry a refresh
 * token that is still valid. The read service then checks which tokens remain. The helper asserts
 * each token is readable right after it is created, so a later null can only come from the
 * deletion step. Random token ids keep these rows apart from tokens that other tests leave in the
 * shared database.
 */
package de.braretix.onx.security.oauth.business.impl;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;

import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The monthly clean-up deletes tokens that expired more than a week ago and can't be
 * refreshed; tokens that are still valid or refreshable stay.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExpiredTokenCleanupSchedulerTest {

    @Autowired
    private ExpiredTokenCleanupScheduler _scheduler;

    @Autowired
    private OAuthTokenWriteDataService _writeService;

    @Autowired
    private OAuthTokenReadDataService _readService;

    @Test
    void onlyLongExpiredUnrefreshableTokensAreDeleted() {
        // Thirty days ago lies well beyond the one-week grace period, so every token built from
        // this time counts as long expired.
        final DateTime longAgo = DateTime.now().minusDays(30);
        final OAuthAccessTokenId expired = token(longAgo, null, null);
        // Same old access expiry as the first token, but its refresh token runs thirty more days,
        // so only its refreshability keeps it.
        final OAuthAccessTokenId refreshable = token(longAgo, OAuthRefreshTokenId.of(UUID.randomUUID().toString()), DateTime.now().plusDays(30));
        // Expired one day ago, which is inside the week, so it must survive even though it can't
        // be refreshed.
        final OAuthAccessTokenId recentlyExpired = token(DateTime.now().minusDays(1), null, null);
        final OAuthAccessTokenId valid = token(DateTime.now().plusDays(1), null, null);

        // Called directly instead of waiting for the schedule, so the outcome is checked
        // synchronously.
        _scheduler.deleteExpiredTokens();

        assertNull(_readService.getTokenByAccessTokenId(expired));
        assertNotNull(_readService.getTokenByAccessTokenId(refreshable));
        assertNotNull(_readService.getTokenByAccessTokenId(recentlyExpired));
        assertNotNull(_readService.getTokenByAccessTokenId(valid));
    }

    // Uses a fixed client id, scope read and grant type password; passing a null refresh token and
    // a null refresh expiry makes the token unrefreshable.
    private OAuthAccessTokenId token(final DateTime expiry, final OAuthRefreshTokenId refreshToken, final DateTime refreshExpiry) {
        final OAuthAccessTokenId id = OAuthAccessTokenId.of(UUID.randomUUID().toString());
        assertNotNull(_writeService.createToken(id, expiry, refreshToken, refreshExpiry, new OAuthClientId("test-client"),
            Set.of("read"), "password", null));
        assertNotNull(_readService.getTokenByAccessTokenId(id));
        return id;
    }
}
