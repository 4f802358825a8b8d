/*
 * Carries a denied-access message into the parent's JSON error view, so throwing this from a
 * request handler makes Spring render that error instead of the normal response.
 */
package de.braretix.connect.api.common.exception.mvc;

import de.braretix.api.connect.common.model.ErrorCode;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends ErrorCode.UNAUTHORIZED, API code 100, with HTTP status 401.
 */
@ParametersAreNonnullByDefault
public class PermissionDeniedApiViewException extends ApiViewException {

    private static final long serialVersionUID = 1L;

    public PermissionDeniedApiViewException(final String errorMessage) {
        super(ErrorCode.UNAUTHORIZED, errorMessage);
    }
}
