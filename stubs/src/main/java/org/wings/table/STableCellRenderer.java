// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): renders the cells of an STable.
package org.wings.table;

import java.io.Serializable;

import org.wings.SComponent;
import org.wings.STable;

/** Gives the component shown in a table cell. */
public interface STableCellRenderer extends Serializable {
    SComponent getTableCellRendererComponent(STable table, Object value, boolean selected, int row, int col);
}
