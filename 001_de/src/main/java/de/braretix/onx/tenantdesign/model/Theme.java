/*
 * Theme is an immutable value object for one tenant's theme. It holds the tenant id, a global
 * highlight color, an optional logo id, and one color string per CoreApp. Equality and hashing
 * cover all four fields, and only the logo id may be null.
 */
package de.braretix.onx.tenantdesign.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Theme {

    private final TenantId _tenantId;

    private final String _globalHighlightColor;

    @Nullable
    private final String _logoId;

    /**
     * Keys are CoreApp values and values are color strings. Map.equals compares entries, not
     * iteration order, so two themes with the same pairs in different map implementations are
     * still equal.
     */
    private final Map<CoreApp, String> _appColors;

    public Theme(TenantId tenantId,
                 String globalHighlightColor,
                 @Nullable String logoId,
                 Map<CoreApp, String> appColors) {
        _tenantId = tenantId;
        _globalHighlightColor = globalHighlightColor;
        _logoId = logoId;
        _appColors = appColors;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public String getGlobalHighlightColor() {
        return _globalHighlightColor;
    }

    @Nullable
    public String getLogoId() {
        return _logoId;
    }

    @Nonnull
    public Map<CoreApp, String> getAppColors() {
        return _appColors;
    }

    @Override
    public String toString() {
        return "Theme{" +
               "_tenantId=" + _tenantId +
               ", _globalHighlightColor='" + _globalHighlightColor + '\'' +
               ", _logoId='" + _logoId + '\'' +
               ", _appColors=" + _appColors +
               '}';
    }

    /**
     * The getClass comparison means an instance of a subclass never equals a plain Theme. Only the
     * logo id goes through Objects.equals, so two null logo ids match while the other fields must
     * be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Theme theme = (Theme) o;
        if (!_tenantId.equals(theme._tenantId)) return false;
        if (!_globalHighlightColor.equals(theme._globalHighlightColor)) return false;
        if (!Objects.equals(_logoId, theme._logoId)) return false;
        return _appColors.equals(theme._appColors);
    }

    @Override
    public int hashCode() {
        // Uses the same fields in the same order as equals, so equal themes always hash alike:
        // result = ((h(tenant) * 31 + h(color)) * 31 + h(logo)) * 31 + h(map), where a null logo
        // counts as 0.
        int result = _tenantId.hashCode();
        result = 31 * result + _globalHighlightColor.hashCode();
        result = 31 * result + (_logoId != null ? _logoId.hashCode() : 0);
        result = 31 * result + _appColors.hashCode();
        return result;
    }

}
