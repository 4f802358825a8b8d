// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): renders the nodes of an STree.
package org.wings.tree;

import java.io.Serializable;

import org.wings.SComponent;
import org.wings.STree;

/** Gives the component that shows a tree node in its row. */
public interface STreeCellRenderer extends Serializable {
    SComponent getTreeCellRendererComponent(STree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus);
}
