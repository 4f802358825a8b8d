/*
 * Config-tree node for a JSON boolean literal, carrying its value and an optional file position.
 * assertBoolean returns the node itself. Equality and hashing depend only on the value, so nodes
 * parsed at different positions compare equal.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import javax.annotation.Nullable;

public class BooleanNode extends AbstractConfJsonNode {

  /**
   * These shared constants have a null file position; tests can compare parsed trees against them
   * by value.
   */
  @VisibleForTesting
  public static final BooleanNode FALSE = new BooleanNode(null, false);

  @VisibleForTesting
  public static final BooleanNode TRUE = new BooleanNode(null, true);

  private final boolean _value;

  public BooleanNode(@Nullable final ConfFilePosition pos, final boolean value) {
    super(pos);
    _value = value;
  }

  public boolean getValue() {
    return _value;
  }

  @Override
  public BooleanNode assertBoolean() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return (this == obj)
        || ((obj != null) && (obj instanceof BooleanNode)
        && (_value == ((BooleanNode) obj)._value));
  }

  @Override
  public int hashCode() {
    // Consistent with equals: two nodes with the same value get the same hash as the matching
    // Boolean.
    return Boolean.valueOf(_value).hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }
}
