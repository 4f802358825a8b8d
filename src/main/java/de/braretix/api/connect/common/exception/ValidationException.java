/*
 * Checked exception, so callers must catch or declare it, holding an immutable map from a string
 * key to a set of messages; the no-argument constructor stores an empty map rather than null.
 */
package de.braretix.api.connect.common.exception;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class ValidationException extends Exception {

  private static final long serialVersionUID = 1L;

  private final ImmutableMap<String, ImmutableSet<String>> _errors;

  public ValidationException() {
    this(ImmutableMap.<String, ImmutableSet<String>>of());
  }

  public ValidationException(final ImmutableMap<String, ImmutableSet<String>> errors) {
    _errors = errors;
  }

  public ImmutableMap<String, ImmutableSet<String>> getErrors() {
    return _errors;
  }

}
