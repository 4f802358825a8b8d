/*
 * Immutable holder of one app's theme values, set once by the constructor and returned unchanged
 * by the getters.
 */
package de.braretix.api.context.model;

import org.jspecify.annotations.Nullable;

public class ContextAppThemeAttributes {
    private final String _appHomeScreenColor;
    private final String _appIconUrl;
    /**
     * Only this value may be null, and getAppColor passes that null straight through to callers.
     */
    private final @Nullable String _appColor;

    public ContextAppThemeAttributes(final String appHomeScreenColor, final String appIconUrl,
            final @Nullable String appColor) {
        _appHomeScreenColor = appHomeScreenColor;
        _appIconUrl = appIconUrl;
        _appColor = appColor;
    }

    public @Nullable String getAppColor() {
        return _appColor;
    }

    public String getAppIconUrl() {
        return _appIconUrl;
    }

    public String getAppHomeScreenColor() {
        return _appHomeScreenColor;
    }
}
