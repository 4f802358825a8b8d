// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the selection model of an STree.
package org.wings.tree;

import javax.swing.tree.TreeSelectionModel;

/** The selection of an STree, with the modes and events of {@link TreeSelectionModel}. */
public interface STreeSelectionModel extends TreeSelectionModel {
}
