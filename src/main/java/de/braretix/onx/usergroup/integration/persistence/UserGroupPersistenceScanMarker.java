package de.braretix.onx.usergroup.integration.persistence;

/**
 * Marker interface denoting this persistence package (and subpackages).
 */
public interface UserGroupPersistenceScanMarker {}
