/*
 * Lists the three outcomes an account activation can report.
 */
package de.braretix.onx.process.business.model;

public enum AccountActivationResult {

    READY_FOR_LOGIN, ACCOUNT_BLOCKED, ERROR

}
