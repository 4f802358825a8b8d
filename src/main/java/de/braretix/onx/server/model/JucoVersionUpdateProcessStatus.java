/*
 * The two states a tracked item can be in: still required, or complete.
 */
package de.braretix.onx.server.model;

public enum JucoVersionUpdateProcessStatus {
    REQUIRED,
    COMPLETE;
}
