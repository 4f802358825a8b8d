package de.braretix.onx.security.oauth.business;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OAuthExpiredTokenService {

    /**
     * Finds expired login tokens and removes them from the database.
     */
    void deleteExpiredTokens();
}
