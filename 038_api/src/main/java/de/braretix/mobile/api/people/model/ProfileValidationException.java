/*
 * Checked exception that wraps a cause; the API advice answers it with 400.
 */
package de.braretix.mobile.api.people.model;

public class ProfileValidationException extends Exception {

    public ProfileValidationException(final Throwable cause) {
        super(cause);
    }

}
