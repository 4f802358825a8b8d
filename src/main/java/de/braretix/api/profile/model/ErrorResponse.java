/*
 * Base error body that pairs an ErrorResponseType with a message. NewEmailOrPasswordErrorResponse
 * extends it, and the general handlers put the HTTP reason phrase in the message.
 */
package de.braretix.api.profile.model;

public class ErrorResponse
{

    private final ErrorResponseType _errorType;
    private final String _errorMessage;

    public ErrorResponse(final ErrorResponseType errorType, final String errorMessage)
    {
        _errorType = errorType;
        _errorMessage = errorMessage;
    }

    public ErrorResponseType getErrorType()
    {
        return _errorType;
    }

    public String getErrorMessage()
    {
        return _errorMessage;
    }

}
