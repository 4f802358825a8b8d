/*
 * Config-tree node for a JSON string. MapNode uses it as its key type, so equality and hashing
 * rest only on the string value and ignore the file position.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StringNode extends AbstractConfJsonNode {

  private final String _value;

  public StringNode(@Nullable final ConfFilePosition pos, final @Nonnull String value) {
    super(pos);
    _value = value;
  }

  @Nonnull
  @VisibleForTesting
  public static StringNode create(@Nonnull final String value) {
    // Builds a node with a null position, for tests.
    return new StringNode(null, value);
  }

  @Nonnull
  public String getValue() {
    return _value;
  }

  @Override
  public StringNode assertString() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return (this == obj)
        || ((obj != null) && (obj instanceof StringNode)
        && (_value.equals(((StringNode) obj)._value)));
  }

  @Override
  public int hashCode() {
    return _value.hashCode();
  }

  @Override
  public String toString() {
    // Adds surrounding double quotes, so value ab prints as "ab". This keeps strings
    // distinguishable from numbers and booleans in ListNode and MapNode output.
    return "\"" + _value + "\"";
  }
}
