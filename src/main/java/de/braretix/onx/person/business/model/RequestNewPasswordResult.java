/*
 * Possible outcomes of a request for a new password, including a failed email send.
 */
package de.braretix.onx.person.business.model;

public enum RequestNewPasswordResult
{
    FORBIDDEN,
    NORMAL,
    EMAIL_COULD_NOT_BE_SENT,
    ACCOUNT_BLOCKED
}
