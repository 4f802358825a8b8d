/*
 * Config-tree node for a JSON number, held as BigDecimal so the literal's digits are kept without
 * floating-point rounding. The string constructor parses the literal text, and create builds a
 * position-less node for tests.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NumberNode extends AbstractConfJsonNode {

  private final BigDecimal _value;

  public NumberNode(@Nullable final ConfFilePosition pos, final BigDecimal value) {
    super(pos);
    _value = value;
  }

  public NumberNode(@Nullable final ConfFilePosition pos, @Nonnull final String value) {
    // new BigDecimal throws NumberFormatException if the text is not a decimal number.
    this(pos, new BigDecimal(value));
  }

  @Nonnull
  @VisibleForTesting
  public static NumberNode create(final String value) {
    return new NumberNode(null, value);
  }

  public BigDecimal getValue() {
    return _value;
  }

  @Override
  public NumberNode assertNumber() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    // BigDecimal.equals also compares scale, so nodes for "1.0" and "1" are unequal although their
    // numeric values are the same.
    return (this == obj)
        || ((obj != null) && (obj instanceof NumberNode)
        && (_value.equals(((NumberNode) obj)._value)));
  }

  @Override
  public int hashCode() {
    // BigDecimal's hash also depends on scale, which keeps it consistent with equals.
    return _value.hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }
}
