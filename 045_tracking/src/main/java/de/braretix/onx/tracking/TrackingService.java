/*
 * Works out which analytics tracking settings a caller sees, and stores or removes per-tenant
 * settings. While the global tenant-tracking switch is off, every caller gets settings built from
 * the global Piwik configuration. Otherwise the caller's tenant is looked up through the mapper,
 * with DEFAULT_SETTINGS as the fallback. Writes go straight to the mapper, with no permission
 * check here.
 */
package de.braretix.onx.tracking;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.tracking.persistence.TrackingSettingsMapper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

@Service
public class TrackingService {

    /**
     * All three values are null and the cookie banner is off. This shared instance is returned
     * when a tenant has no stored row or the context carries no tenant.
     */
    public static final TrackingSettings DEFAULT_SETTINGS = new TrackingSettings(null, null, null, false);
    private final Settings _settings;
    private final TrackingSettingsMapper _trackingSettingsMapper;

    public TrackingService(final Settings settings, final TrackingSettingsMapper trackingSettingsMapper) {
        _settings = settings;
        _trackingSettingsMapper = trackingSettingsMapper;
    }



    @Nonnull
    public TrackingSettings getTrackingSettings(final AuthorizationContextWithUserId authCtx) {
        // The global switch is checked first, so stored tenant rows have no effect at all while it
        // is off.
        if (!_settings.isTenantTrackingEnabled()) {
            return new TrackingSettings(_settings.getPiwikUrl(), _settings.getPiwikSiteId(), _settings.getPiwikTokenAuthProperty().getStringValue(), _settings.isCookieBannerEnabled());
        }
        // A context without a tenant id gets DEFAULT_SETTINGS, not the global configuration.
        return authCtx.getOptionalTenantId().map(tenantId -> {
            final var settings = _trackingSettingsMapper.findById(tenantId);
            return settings == null ? DEFAULT_SETTINGS : settings;
        }).orElse(DEFAULT_SETTINGS);
    }

    /**
     * Passing null deletes the tenant's row, so later reads fall back to DEFAULT_SETTINGS. A
     * non-null value replaces every stored field.
     */
    public void setTrackingSettingsUnauthorized(final TenantId tenantId, @Nullable final TrackingSettings trackingSettings) {
        if (trackingSettings == null) {
            _trackingSettingsMapper.deleteForTenant(tenantId);
        } else {
            _trackingSettingsMapper.upsertSettings(tenantId, trackingSettings);
        }
    }
}
