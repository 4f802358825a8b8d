package de.braretix.onx.tracking;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.tracking.persistence.TrackingSettingsMapper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * Superadmin-managable settings for tracking.
 */
@Service
public class TrackingService {

    /**
     * Settings used when there are no tenant-specific tracking settings.
     */
    public static final TrackingSettings DEFAULT_SETTINGS = new TrackingSettings(null, null, null, false);
    private final Settings _settings;

    private final TrackingSettingsMapper _trackingSettingsMapper;

    public TrackingService( final Settings settings, final TrackingSettingsMapper trackingSettingsMapper ) {
        _settings = settings;
        _trackingSettingsMapper = trackingSettingsMapper;
    }

    /**
     * Get tracking settings for the currently logged in tenant. Super Admins skip the tenant-specific
     * settings and get the <em>DEFAULT_SETTINGS</em>
     */
    @Nonnull
    public TrackingSettings getTrackingSettings( final AuthorizationContext authCtx ) {
        // This check comes first, so with tenant tracking off every caller, super admins included,
        // gets the global settings.
        if (!_settings.isTenantTrackingEnabled()) {
            // Tenant tracking disabled: use the global settings.
            return new TrackingSettings(_settings.getPiwikUrl(),
                                        _settings.getPiwikSiteId(),
                                        _settings.getPiwikTokenAuthProperty().getStringValue(),
                                        _settings.isCookieBannerEnabled());
        }

        // The admin check runs before the tenant lookup, so a system admin who also has a tenant
        // still gets DEFAULT_SETTINGS.
        if (authCtx.may(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
            return DEFAULT_SETTINGS;
        }

        // Both a context without a tenant and a tenant without a stored row fall back to
        // DEFAULT_SETTINGS, so the result is never null.
        return authCtx.getOptionalTenantId()
                      .map(tenantId -> {
                          TrackingSettings trackingSettings = _trackingSettingsMapper.findById(tenantId);
                          return trackingSettings == null ? DEFAULT_SETTINGS : trackingSettings;
                      }).orElse(DEFAULT_SETTINGS);
    }

    /**
     * Changes the tracking settings for that tenant. Pass <i>null</i> to the
     * parameter <em>trackingSettings</em> to remove tracking for a tenant. This does NOT require authorization!
     *
     * @param tenantId the tenant id to set tracking settings for.
     * @param trackingSettings the tracking settings to use for the given tenant. This may be null in order to delete the tracking settings for the given tenant.
     */
    public void setTrackingSettingsUnauthorized( final TenantId tenantId, @Nullable TrackingSettings trackingSettings ) {
        // Null deletes the stored row, after which getTrackingSettings returns DEFAULT_SETTINGS
        // for this tenant.
        if (trackingSettings == null) {
            _trackingSettingsMapper.deleteForTenant(tenantId);
        } else {
            _trackingSettingsMapper.upsertSettings(tenantId, trackingSettings);
        }
    }
}
