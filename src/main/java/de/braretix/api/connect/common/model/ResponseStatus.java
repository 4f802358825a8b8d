/*
 * The two outcomes a Response can report: success or error.
 */
package de.braretix.api.connect.common.model;

public enum ResponseStatus {

  SUCCESS, ERROR;

}
