/*
 * Immutable pair of theme maps, stored as given: per-app attribute objects keyed by string, and
 * global string-to-string attributes.
 */
package de.braretix.api.context.model;

import com.google.common.collect.ImmutableMap;

public class ContextTheme {
    /**
     * ImmutableMap cannot be modified, so the getter can hand out this same instance and callers
     * can read the theme but not change it.
     */
    private final ImmutableMap<String, ContextAppThemeAttributes> _appThemeAttributes;
    private final ImmutableMap<String, String> _globalThemeAttributes;

    public ContextTheme(final ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes,
            final ImmutableMap<String, String> globalThemeAttributes) {
        _appThemeAttributes = appThemeAttributes;
        _globalThemeAttributes = globalThemeAttributes;
    }

    public ImmutableMap<String, ContextAppThemeAttributes> getAppThemeAttributes() {
        return _appThemeAttributes;
    }

    public ImmutableMap<String, String> getGlobalThemeAttributes() {
        return _globalThemeAttributes;
    }
}
