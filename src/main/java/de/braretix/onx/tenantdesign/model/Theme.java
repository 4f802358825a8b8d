/*
 * Holds one tenant's design values, a tenant id, a global highlight color, an optional logo id and
 * a color per app, with value equality over all four; equals and hashCode read the same fields, so
 * equal themes also hash alike.
 */
package de.braretix.onx.tenantdesign.model;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class Theme {

    private final TenantId _tenantId;
    private final String _globalHighlightColor;
    @Nullable
    private final String _logoId;
    private final Map<CoreApp, String> _appColors;

    public Theme( final TenantId tenantId,
                  final String globalHighlightColor,
                  @Nullable final String logoId,
                  final Map<CoreApp, String> appColors ) {
        _tenantId = tenantId;
        _globalHighlightColor = globalHighlightColor;
        _logoId = logoId;
        // The given map is kept as is, not copied, so later changes to it show in getAppColors,
        // equals and hashCode.
        _appColors = appColors;
    }

    public TenantId getTenantId() {
        return _tenantId;
    }

    public String getGlobalHighlightColor() {
        return _globalHighlightColor;
    }

    @Nullable
    public String getLogoId() {
        return _logoId;
    }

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

    @Override
    public boolean equals( final Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        final Theme theme = (Theme) o;
        // Only the logo id may be null; the other three fields are dereferenced directly, so a
        // theme built with any of them null throws here.
        return _tenantId.equals( theme._tenantId ) && _globalHighlightColor.equals( theme._globalHighlightColor ) && Objects.equals( _logoId, theme._logoId ) && _appColors.equals( theme._appColors );
    }

    @Override
    public int hashCode() {
        int result = _tenantId.hashCode();
        result = 31 * result + _globalHighlightColor.hashCode();
        // A null logo id adds 0, which matches Objects.equals treating two null logo ids as equal.
        result = 31 * result + (_logoId != null ? _logoId.hashCode() : 0);
        result = 31 * result + _appColors.hashCode();
        return result;
    }
}
