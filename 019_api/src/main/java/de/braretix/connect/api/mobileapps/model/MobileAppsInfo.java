/*
 * Pairs a mobile-apps user with the settings that apply to them in one immutable value; both are
 * set once in the constructor and returned unchanged by getters declared non-null.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsInfo {

    private final MobileAppsUser _user;
    private final MobileAppsSettings _settings;

    public MobileAppsInfo(final MobileAppsUser user, final MobileAppsSettings settings) {
        _user = user;
        _settings = settings;
    }

    @Nonnull
    public MobileAppsUser getUser() {
        return _user;
    }

    @Nonnull
    public MobileAppsSettings getSettings() {
        return _settings;
    }
}
