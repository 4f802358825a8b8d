/*
 * Innermost level of a profile update: one key with its list of string values, built from JSON
 * through the annotated constructor.
 */
package de.braretix.api.mobile.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

public class UpdatedProfileAttribute {

  private final String _key;
  private final ImmutableList<String> _values;

  @JsonCreator
  public UpdatedProfileAttribute(
      @JsonProperty("key") final String key, @JsonProperty("values") final ImmutableList<String> values) {
    // A missing or null key or values fails construction with NullPointerException, so a
    // deserialized attribute always has both fields set.
    _key = Objects.requireNonNull(key);
    _values = Objects.requireNonNull(values);
  }

  public String getKey() {
    return _key;
  }

  public ImmutableList<String> getValues() {
    return _values;
  }
}
