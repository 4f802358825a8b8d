/*
 * Carries a bad-input message into the parent's JSON error view, so throwing this from a request
 * handler makes Spring render that error instead of the normal response.
 */
package de.braretix.connect.api.common.exception.mvc;

import de.braretix.api.connect.common.model.ErrorCode;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends ErrorCode.INVALID_DATA, API code 220, with HTTP status 400.
 */
@ParametersAreNonnullByDefault
public class IllegalArgumentApiViewException extends ApiViewException {

    private static final long serialVersionUID = 1L;

    public IllegalArgumentApiViewException(final String errorMessage) {
        super(ErrorCode.INVALID_DATA, errorMessage);
    }
}
