/*
 * Declares an enum with exactly two constants, CONNECT and DRIVE.
 */
package de.braretix.onx.searchnew.business.model;

public enum JustSearchApp {
    CONNECT, DRIVE,
}
