/*
 * Decides which tracking settings apply to a caller, and writes or removes a tenant's stored
 * settings, with every database access going through TrackingSettingsMapper. Reads fall back to
 * DEFAULT_SETTINGS (no Matomo URL, no site id, cookie banner off) when the caller has system
 * administration rights, has no tenant, or the tenant has no stored row.
 */
package de.braretix.onx.tracking;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.tracking.persistence.TrackingSettingsMapper;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

@Service
public class TrackingService {
    public static final TrackingSettings DEFAULT_SETTINGS = new TrackingSettings(null, null, false);
    private final TrackingSettingsMapper _trackingSettingsMapper;


    public TrackingService(final TrackingSettingsMapper trackingSettingsMapper) {
        _trackingSettingsMapper = trackingSettingsMapper;
    }

    public TrackingSettings getTrackingSettings(AuthorizationContext authCtx) {
        // System administrators get the defaults even when the context also carries a tenant, so
        // stored settings are never read for them.
        if (authCtx.may(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) return DEFAULT_SETTINGS;

        return authCtx
            .getOptionalTenantId()
            .map(tenantId -> {
                TrackingSettings settings = _trackingSettingsMapper.findById(tenantId);
                return settings!=null? settings : DEFAULT_SETTINGS;
            })
            .orElse(DEFAULT_SETTINGS);
    }

    /**
     * Performs no permission check itself; passing null deletes the tenant's row, after which
     * getTrackingSettings yields DEFAULT_SETTINGS for that tenant.
     */
    public void setTrackingSettingsUnauthorized(TenantId tenantId, @Nullable TrackingSettings trackingSettings) {
        if (trackingSettings == null) {
            _trackingSettingsMapper.deleteForTenant(tenantId);
        } else {
            _trackingSettingsMapper.upsertSettings(tenantId, trackingSettings);
        }
    }
}
