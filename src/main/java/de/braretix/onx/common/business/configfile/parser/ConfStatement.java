/*
 * Base for parsed statements that carry a file position and register themselves on a ConfFileNode
 * via addTo. Each subclass chooses the node method that receives it.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ConfStatement extends AbstractConfNode {

  public ConfStatement(@Nullable ConfFilePosition pos) {
    super(pos);
  }

  public abstract void addTo(@Nonnull ConfFileNode n);
}
