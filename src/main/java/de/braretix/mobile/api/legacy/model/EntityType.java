package de.braretix.mobile.api.legacy.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entity type as the older app versions know it: just its name, written as a plain string.
 */
@ParametersAreNonnullByDefault
public final class EntityType {

  private final String _name;

  @JsonCreator
  public EntityType(final String name) {
    _name = name;
  }

  @Nonnull
  @JsonValue
  public String getName() {
    return _name;
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || (obj instanceof EntityType other && _name.equals(other._name));
  }

  @Override
  public int hashCode() {
    return Objects.hash(_name);
  }

  @Override
  public String toString() {
    return _name;
  }
}
