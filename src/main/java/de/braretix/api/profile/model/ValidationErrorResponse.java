package de.braretix.api.profile.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Subtype of {@link ErrorResponse}: typed VALIDATION, with the failures of each field, keyed by the
 * field name, in the order they were found.
 */
public class ValidationErrorResponse extends ErrorResponse
{

    private final ImmutableListMultimap<String, ValidationErrorMessage> _validationErrors;

    public ValidationErrorResponse(final ImmutableListMultimap<String, ValidationErrorMessage> validationErrors)
    {
        super(ErrorResponseType.VALIDATION, "There were validation errors");
        _validationErrors = validationErrors;
    }

    /**
     * Written as a JSON object of field name to list of messages.
     */
    public Map<String, ImmutableList<ValidationErrorMessage>> getValidationErrors()
    {
        final ImmutableMap.Builder<String, ImmutableList<ValidationErrorMessage>> result = ImmutableMap.builder();
        for (final String field : _validationErrors.keySet())
        {
            result.put(field, _validationErrors.get(field));
        }
        return result.build();
    }

}
