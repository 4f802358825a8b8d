/*
 * Lists the values stored as the OpenOn choice in both settings models.
 */
package de.braretix.onx.newszoom.shared.model;

public enum OpenOn {
    LOGIN,
    MANUAL,
    NEW_POST;
}
