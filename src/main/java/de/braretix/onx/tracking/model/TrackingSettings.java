/*
 * Immutable value holding one tenant's tracking configuration: an optional Matomo URL, an optional
 * site id and a cookie-banner flag. The three values go to the superclass constructor in field
 * order, and TrackingSettingsMapper builds instances by passing the table's columns to this
 * constructor in that same order.
 */
package de.braretix.onx.tracking.model;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import org.jspecify.annotations.Nullable;

public class  TrackingSettings extends AbstractImmutableEqualsObject {
    private final @Nullable String _matomoUrl;

    private final @Nullable String _matomoSiteId;

    private final boolean _cookieBannerEnabled;

    public TrackingSettings(final @Nullable String matomoUrl, final @Nullable String matomoSiteId, final boolean cookieBannerEnabled) {
        super(
            matomoUrl,
            matomoSiteId,
            cookieBannerEnabled
        );
        _matomoUrl = matomoUrl;
        _matomoSiteId = matomoSiteId;
        _cookieBannerEnabled = cookieBannerEnabled;
    }

    public @Nullable String getMatomoUrl() {
        return _matomoUrl;
    }

    public @Nullable String getMatomoSiteId() {
        return _matomoSiteId;
    }

    public boolean isCookieBannerEnabled() {
        return _cookieBannerEnabled;
    }

    /**
     * A null URL or site id prints as the text null inside quotes, for example _matomoUrl='null'.
     */
    @Override
    public String toString() {
        return "TrackingSettings{" +
            "_matomoUrl='" + _matomoUrl + '\'' +
            ", _matomoSiteId='" + _matomoSiteId + '\'' +
            ", _cookieBannerEnabled=" + _cookieBannerEnabled +
            '}';
    }
}
