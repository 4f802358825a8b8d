package de.braretix.api.profile.model;

import com.google.common.collect.ImmutableMap;

/**
 * One validation failure of a profile field: the string code of the failed rule, a readable
 * message and the rule's parameters (for example the maximum length).
 */
public class ValidationErrorMessage
{

    private final String _code;
    private final String _message;
    private final ImmutableMap<String, String> _data;

    public ValidationErrorMessage(final String code, final String message, final ImmutableMap<String, String> data)
    {
        _code = code;
        _message = message;
        _data = data;
    }

    public String getCode()
    {
        return _code;
    }

    public String getMessage()
    {
        return _message;
    }

    public ImmutableMap<String, String> getData()
    {
        return _data;
    }

}
