// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the default selection model of an STree.
package org.wings.tree;

import javax.swing.tree.DefaultTreeSelectionModel;

/** Swing's tree selection model (all modes, events), as the selection model of an STree. */
public class SDefaultTreeSelectionModel extends DefaultTreeSelectionModel implements STreeSelectionModel {
    private static final long serialVersionUID = 1L;
}
