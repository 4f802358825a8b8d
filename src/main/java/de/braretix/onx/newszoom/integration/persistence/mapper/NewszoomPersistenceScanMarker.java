/*
 * Empty interface with no members; only its type and package exist.
 */
package de.braretix.onx.newszoom.integration.persistence.mapper;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NewszoomPersistenceScanMarker {}
