/*
 * Two constants, WAS_ADMIN_OR_COADMIN and STATUS_CHANGED, with no fields or methods.
 */
package de.braretix.onx.container.shared.model;

public enum MakeCoAdminStatusKey {
    WAS_ADMIN_OR_COADMIN, STATUS_CHANGED
}
