/*
 * Holds two settings for the task views: a pattern for default user image URLs and the profile id
 * of the logged-in user.
 */
package de.braretix.connect.api.tasks.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskConfig {

    private final String _defaultUserImageUrlPattern;

    private final ProfileId _loggedInUserId;

    public TaskConfig(String defaultUserImageUrlPattern, ProfileId loggedInUserId) {
        _defaultUserImageUrlPattern = defaultUserImageUrlPattern;
        _loggedInUserId = loggedInUserId;
    }

    @Nonnull
    public String getDefaultUserImageUrlPattern() {
        return _defaultUserImageUrlPattern;
    }

    @Nonnull
    public ProfileId getLoggedInUserId() {
        return _loggedInUserId;
    }
}
