/*
 * Strength of an app placement, read by exact constant name from the type field of placement JSON.
 */
package de.braretix.onx.ada.model;

public enum AppPlacementType {

    OPTIONAL,
    RECOMMENDED,
    MANDATORY;

}
