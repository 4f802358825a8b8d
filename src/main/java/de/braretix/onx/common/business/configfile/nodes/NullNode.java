/*
 * Config-tree node for a JSON null literal, keeping only its file position. Every NullNode equals
 * every other, and all of them share one hash code taken from the class, consistent with that
 * equality; assertNull returns the node itself.
 */
package de.braretix.onx.common.business.configfile.nodes;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.business.OptionType;

public class NullNode extends AbstractConfJsonNode {

  public NullNode(final ConfFilePosition pos) {
    super(pos);
  }

  @Override
  public NullNode assertNull() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return (obj != null) && (obj instanceof NullNode);
  }

  @Override
  public int hashCode() {
    return NullNode.class.hashCode();
  }

  @Override
  public String toString() {
    return "null";
  }
}
