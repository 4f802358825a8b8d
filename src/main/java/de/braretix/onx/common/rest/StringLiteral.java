package de.braretix.onx.common.rest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class models a string literal field of a JSON object, for example. The
 * enclosing object will have a plain string representation of this object when
 * converted to JSON.
 */

@ParametersAreNonnullByDefault
public class StringLiteral {
  /**
   * The constructor takes the value as given; fromString is the entry point that maps null input
   * to no literal at all.
   */
  private final String _value;

  public StringLiteral(String value) {
    super();
    _value = value;
  }

  @Nonnull
  public String getValue() {
    return _value;
  }

  /**
   * Returns the raw value, so concatenation and logging show no wrapper.
   */
  @Override
  public String toString() {
    return _value;
  }

  /**
   * Null in, null out, so optional strings can be converted without wrapping null.
   */
  @CheckForNull
  public static StringLiteral fromString(@Nullable String s) {
    return s != null ? new StringLiteral(s) : null;
  }
}
