/*
 * Possible outcomes of checking a password reset key.
 */
package de.braretix.onx.person.business.model;

public enum CheckResetPasswordKeyResult
{
    FORBIDDEN,
    ACCOUNT_BLOCKED,
    ACCOUNT_INEXISTENT,
    INVALID,
    EXPIRED,
    SUCCESS
}
