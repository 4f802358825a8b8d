/*
 * Outcome of a registration that holds either a set of errors or a person id with an account
 * status. The error constructor leaves id and status null. The success constructor stores an empty
 * error multimap instead.
 */
package de.braretix.connect.api.account.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.RegistrationResult.AccountStatus;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class RegistrationResult
{
    private final ImmutableSetMultimap<String, String> _errors;
    private final PersonId _personId;
    private final AccountStatus _accountStatus;

    public RegistrationResult(@Nonnull final ImmutableSetMultimap<String, String> errors)
    {
        super();
        _personId = null;
        _accountStatus = null;
        _errors = errors;
    }

    public RegistrationResult(@Nonnull final PersonId personId, @Nonnull final AccountStatus accountStatus)
    {
        _personId = personId;
        _accountStatus = accountStatus;
        _errors = ImmutableSetMultimap.of();
    }

    @CheckForNull
    public ImmutableMap<String, Collection<String>> getErrors()
    {
        // Empty errors are reported as null rather than an empty map. A success result therefore
        // yields null here while its id and status are set.
        return _errors.isEmpty() ? null : _errors.asMap();
    }

    @CheckForNull
    public AccountStatus getAccountStatus()
    {
        return _accountStatus;
    }

    @CheckForNull
    public PersonId getPersonId()
    {
        return _personId;
    }
}
