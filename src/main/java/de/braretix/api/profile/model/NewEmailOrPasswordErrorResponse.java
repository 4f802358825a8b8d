/*
 * Validation error body that always uses type VALIDATION with a fixed message, and adds the list
 * of reasons.
 */
package de.braretix.api.profile.model;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

/**
 * Subtype of {@link ErrorResponse}
 */
public class NewEmailOrPasswordErrorResponse extends ErrorResponse {

    private final List<? extends Reason> _validationErrors;

    public NewEmailOrPasswordErrorResponse( final List<? extends Reason> validationErrors )
    {
        super( ErrorResponseType.VALIDATION, "There were validation errors" );
        // The list is stored by reference, so any later changes the caller makes to it show up in
        // the response.
        _validationErrors = validationErrors;
    }

    public List<? extends Reason> getValidationErrors()
    {
        return _validationErrors;
    }

}
