package de.braretix.onx.ada.integration.persistence;

/**
 * Marker so a scanner can find our package.
 */
public interface AdaAppConfigPersistenceScanMarker {
}
