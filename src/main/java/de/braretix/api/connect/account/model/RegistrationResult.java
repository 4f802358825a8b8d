/*
 * Reports the outcome of a registration: either error messages keyed by name, or the new person's
 * id and account status. The error constructor leaves id and status null. The success constructor
 * uses an empty error multimap.
 */
package de.braretix.api.connect.account.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.RegistrationResult.AccountStatus;

import java.util.Collection;

import org.jspecify.annotations.Nullable;

public class RegistrationResult {

  private final ImmutableSetMultimap<String, String> _errors;
  private final @Nullable PersonId _personId;
  private final @Nullable AccountStatus _accountStatus;

  public RegistrationResult(final ImmutableSetMultimap<String, String> errors) {
    _personId = null;
    _accountStatus = null;
    _errors = errors;
  }

  public RegistrationResult(
      final @Nullable PersonId personId, final @Nullable AccountStatus accountStatus) {
    _personId = personId;
    _accountStatus = accountStatus;
    _errors = ImmutableSetMultimap.of();
  }

  public @Nullable ImmutableMap<String, Collection<String>> getErrors() {
    // An empty error multimap is reported as null rather than as an empty map. Callers therefore
    // test for null to spot a result without errors.
    return _errors.isEmpty() ? null : _errors.asMap();
  }

  public @Nullable AccountStatus getAccountStatus() {
    return _accountStatus;
  }

  public @Nullable PersonId getPersonId() {
    return _personId;
  }
}
