/*
 * Abstract base for configuration errors whose message is fixed at construction, optionally
 * prefixed with the CSV line number; getMessage returns that stored text.
 */
package de.braretix.onx.person.business.attributes.errors;

import de.braretix.onx.common.business.BackendException;
import de.braretix.onx.util.server.CSVParser;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class ConfigErrorException extends BackendException
{
    private static final long serialVersionUID = 1L;
    private final String      _message;

    ConfigErrorException(final CSVParser.CSVLine line,
            final String message)
    {
        _message = "Line " + line.getLineNumber() + ":" + message;
    }

    ConfigErrorException(final String message)
    {
        _message = message;
    }

    @Override
    public String getMessage()
    {
        return _message;
    }

}
