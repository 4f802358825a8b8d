package de.braretix.api.profile.model;

public enum ErrorResponseType
 {
    /**
     * the "general" error-type is used for errors without a more specific type.
     */
    GENERAL,
    /** The validation error type is used for validation errors of the request **/
    VALIDATION,
    /**
     * Sent when an entered password did not match; answered with 400.
     */
    WRONG_PASSWORD
}
