package de.braretix.mobile.api.common.utils;

/**
 * The constants of the app.
 */
public final class Controllers {
    /**
     * Versioned base path that controller request mappings build on.
     */
    public static final String PATH = "/mobile/api/v1";

    private Controllers() {}
}
