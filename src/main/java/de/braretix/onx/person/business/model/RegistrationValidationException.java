/*
 * Checked exception that carries registration validation errors as a list multimap, so each key
 * can hold several messages, and reports them through getMessage.
 */
package de.braretix.onx.person.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RegistrationValidationException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Keeps error strings grouped by key, each list in insertion order.
     */
    private final ImmutableListMultimap<String, String> _errors;

    public RegistrationValidationException(
        final ImmutableListMultimap<String, String> errors)
    {
        _errors = errors;
    }

    @Nonnull
    public ImmutableListMultimap<String, String> getErrors()
    {
        return _errors;
    }

    @Override
    public String getMessage()
    {
        // Built from the error multimap on every call instead of a message passed to the
        // superclass, so a key with two errors shows both in the message.
        return MoreObjects.toStringHelper(RegistrationValidationException.class)
            .add("errors: ", _errors)
            .toString();
    }
}
