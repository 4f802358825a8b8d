/*
 * TenantThemeAttribute is a single theme name and value pair for one tenant, matching one row of
 * the tenant_theme table.
 */
package de.braretix.onx.tenantdesign.model;

import de.braretix.onx.container.shared.model.TenantId;

public class TenantThemeAttribute {

    private final TenantId _tenantId;

    /**
     * The mapper fills the constructor by position from the columns tenant_id, theme_attribute and
     * theme_value, so the parameter order must stay as it is.
     */
    private final String _themeAttribute;

    private final String _themeValue;

    public TenantThemeAttribute(TenantId tenantId, String themeAttribute, String themeValue) {
        this._tenantId = tenantId;
        this._themeAttribute = themeAttribute;
        this._themeValue = themeValue;
    }

    public TenantId getTenantId() {
        return _tenantId;
    }

    public String getThemeAttribute() {
        return _themeAttribute;
    }

    public String getThemeValue() {
        return _themeValue;
    }

    @Override
    public String toString() {
        return "TenantThemeAttribute{" +
               "_tenantId=" + _tenantId +
               ", _themeAttribute='" + _themeAttribute + '\'' +
               ", _themeValue='" + _themeValue + '\'' +
               '}';
    }

}
