/*
 * Stored configuration of one core app for a tenant, implementing DBAdaAppConfig. Unlike the
 * incoming AdaCoreAppConfigDto, it keeps the icon flattened into a nullable document id and a
 * default URL, and it holds a position. It has no placements and no default name. All values are
 * set in the constructor without any checks.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.jspecify.annotations.Nullable;

public class DBAdaCoreAppConfig implements DBAdaAppConfig {

    private final AdaAppId _id;
    private final TenantId _tenantId;
    /**
     * App color. The interface's getHomeScreenAppColor returns the separate home screen color, and
     * only getAppColor exposes this one.
     */
    private final String _appColor;
    private final String _homeScreenAppColor;
    private final boolean _active;
    private final CoreApp _app;
    /**
     * Position of the app in the tenant's ordering, the same kind of value AdaAppPositionDto
     * carries per app.
     */
    private final int _position;
    @Nullable
    private final DriveDocumentId _iconDocumentId;
    private final String _iconDefaultUrl;
    private final String _name;

    /**
     * Argument order differs from field order: position comes before app and right after active.
     * Positional calls must therefore follow this signature, not the field list.
     */
    public DBAdaCoreAppConfig(final AdaAppId id,
            final TenantId tenantId,
            final String appColor,
            final String homeScreenAppColor,
            final boolean active,
            final int position,
            final CoreApp app,
            final @Nullable DriveDocumentId iconDocumentId,
            final String iconDefaultUrl,
            final String name) {
        _id = id;
        _tenantId = tenantId;
        _position = position;
        _appColor = appColor;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        _app = app;
        // May be null, as the annotation allows; the default URL is kept separately in its own
        // field.
        _iconDocumentId = iconDocumentId;
        _iconDefaultUrl = iconDefaultUrl;
        _name = name;
    }

    @Override
    public AdaAppId getId() {
        return _id;
    }

    @Override
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    public String getAppColor() {
        return _appColor;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    public CoreApp getApp() {
        return _app;
    }

    public int getPosition() {
        return _position;
    }

    @Nullable
    @Override
    public DriveDocumentId getIconDocumentId() {
        return _iconDocumentId;
    }

    @Override
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tenantId", _tenantId)
                .add("appColor", _appColor)
                .add("homeScreenAppColor", _homeScreenAppColor)
                .add("active", _active)
                .add("app", _app)
                .add("position", _position)
                .add("iconDocumentId", _iconDocumentId)
                .add("iconDefaultUrl", _iconDefaultUrl)
                .add("name", _name)
                .toString();
    }

}
