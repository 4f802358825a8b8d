// Stand-in for the maker's permission client library (not served by any registry): the core apps
// the permission service knows, one constant per app background colour of the theme.
package de.braretix.permission.client.model;

import java.util.Locale;

public enum CoreApp {
    CHAT,
    CONNECT,
    DRIVE,
    TASKS,
    PEOPLE,
    NEWS,
    WIKI,
    ADMIN,
    AI;

    /**
     * The short id is the lower-case constant name, e.g. "people"; it is also the app's id.
     */
    public String asShortId() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The same as {@link #asShortId()}; callers holding theme colours by app read it under this
     * name.
     */
    public String getSimpleName() {
        return asShortId();
    }
}
