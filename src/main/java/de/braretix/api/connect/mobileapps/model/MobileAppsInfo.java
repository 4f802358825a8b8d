/*
 * Immutable pair that returns one user and one settings object together as a single value; both
 * references are stored as given, without null checks.
 */
package de.braretix.api.connect.mobileapps.model;

public class MobileAppsInfo {

    private final MobileAppsUser _user;
    private final MobileAppsSettings _settings;

    public MobileAppsInfo(
            final MobileAppsUser user,
            final MobileAppsSettings settings) {
        _user = user;
        _settings = settings;
    }


    public MobileAppsUser getUser() {
        return _user;
    }

    public MobileAppsSettings getSettings() {
        return _settings;
    }

}
