package de.braretix.onx.app.integration.persistence;

/**
 * Define scan marker.
 */
public interface AppConfigPersistenceScanMarker {
}
