// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the default renderer of tree nodes.
package org.wings.tree;

import org.wings.SComponent;
import org.wings.SLabel;
import org.wings.STree;

/**
 * A label reused for every node: it shows the node's string value and no icon, which subclasses
 * may set after calling this renderer.
 */
public class SDefaultTreeCellRenderer extends SLabel implements STreeCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public SComponent getTreeCellRendererComponent(STree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        setText(value == null ? "" : value.toString());
        setIcon(null);
        return this;
    }
}
