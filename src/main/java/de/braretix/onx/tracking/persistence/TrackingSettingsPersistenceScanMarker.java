package de.braretix.onx.tracking.persistence;

/**
 * Marker interface to scan persistence classes.
 */
public interface TrackingSettingsPersistenceScanMarker {
}
