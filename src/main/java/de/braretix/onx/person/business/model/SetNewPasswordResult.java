/*
 * Possible outcomes of setting a new password, including rejection as insecure.
 */
package de.braretix.onx.person.business.model;

public enum SetNewPasswordResult
{
    EXPIRED,
    INVALID,
    ACCOUNT_BLOCKED,
    ACCOUNT_INEXISTENT,
    FORBIDDEN,
    INSECURE,
    SUCCESS
}
