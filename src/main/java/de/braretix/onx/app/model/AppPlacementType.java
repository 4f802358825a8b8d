/*
 * Placement kind held by AppPlacementDto and DBAppConfigPlacement.
 */
package de.braretix.onx.app.model;

public enum AppPlacementType {
  OPTIONAL, RECOMMENDED, MANDATORY
}
