/*
 * Names the CSS resource group of one theme by its theme id. The factory `of` wraps the id, and
 * `getGroupName` builds the group name by putting "theme-" in front of it. `equals` and `hashCode`
 * compare only that id, and `toString` returns the group name, so instances with equal ids match
 * as map keys.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The CSS resource group of one theme, named "theme-" followed by the theme id.
 */
@ParametersAreNonnullByDefault
public class ThemeWebResource implements WebResource {

    private static final String GROUP_NAME_PREFIX = "theme-";

    /**
     * Not final; the serialization constructor leaves it null. `equals` and `hashCode` treat null
     * as a value of its own, but `getGroupName` and `toString` need it set.
     */
    private ThemeId _themeId;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public ThemeWebResource() {
    }

    private ThemeWebResource(final ThemeId themeId) {
        _themeId = themeId;
    }

    @Nonnull
    public static ThemeWebResource of(final ThemeId themeId) {
        return new ThemeWebResource(themeId);
    }

    public ThemeId getThemeId() {
        return _themeId;
    }

    @Override
    public String getGroupName() {
        // For a theme id whose `getId` gives 12, the name is "theme-12".
        return GROUP_NAME_PREFIX + _themeId.getId();
    }

    @Override
    public WebResourceType getType() {
        return WebResourceType.CSS;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThemeWebResource)) {
            return false;
        }
        final ThemeWebResource other = (ThemeWebResource) obj;
        return _themeId == null ? other._themeId == null : _themeId.equals(other._themeId);
    }

    @Override
    public int hashCode() {
        return _themeId == null ? 0 : _themeId.hashCode();
    }

    @Override
    public String toString() {
        return getGroupName();
    }
}
