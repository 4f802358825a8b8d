// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): renders the entries of an SList.
package org.wings;

import java.io.Serializable;

/** Gives the component whose text shows a list entry. */
public interface SListCellRenderer extends Serializable {
    SComponent getListCellRendererComponent(SComponent list, Object value, boolean isSelected, int index);
}
