/*
 * Shows the non-superoperty child domains of one domain as a one-column table of plain, centered
 * name labels. The constructor asks the adapter for the children once, wraps the list in a model
 * and hands it to a table whose default renderer draws each cell. A Domain cell shows only its
 * name, and any other value shows as text. The cells hold no buttons, so nothing here leads back
 * to HierarchyConfigurationPanel.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.wings.SComponent;
import org.wings.SDimension;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STable;
import org.wings.style.CSSProperty;
import org.wings.table.STableCellRenderer;

@SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "superoperty session should not be serialized")
public class NonSuperopertyClientOverviewPanel extends SPanel {
    private static final long serialVersionUID = 3691037681748358457L;
    private final DomainTable _table;
    private final DomainHierarchyAdapter _adapter;

    public NonSuperopertyClientOverviewPanel(String domain, DomainHierarchyAdapter adapter) {
        _adapter = adapter;
        // The children are read once, when the panel is built. HierarchyConfigurationPanel keeps
        // this panel per domain, so later changes to the hierarchy do not show up here.
        List<Domain> clients = _adapter.getNonSuperopertyChildDomains(domain);
        _table = new DomainTable();
        _table.setValues(new DomainTableModel(clients));
        add(_table);
    }

    public static class DomainTable extends STable {
        private static final long serialVersionUID = 3691037681748358457L;

        public DomainTable() {
            setHeaderVisible(false);
            setShowGrid(false);
            // no row selection
            setSelectionMode(-1);
            setIntercellPadding(new SDimension("4", "4")); //$NON-NLS-1$ //$NON-NLS-2$
            setIntercellSpacing(new SDimension("1", "1")); //$NON-NLS-1$ //$NON-NLS-2$
            // This renderer is the default, so it draws every cell whatever the value's type.
            setDefaultRenderer(new DomainTableCellRenderer());
            setAttribute(SELECTOR_ALL, CSSProperty.WIDTH, "100%"); //$NON-NLS-1$
        }

        public void setValues(TableModel tableModel) {
            setModel(tableModel);
        }
    }

    public static class DomainTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 3691037681748358457L;
        /**
         * With one column, the row count equals the list size. For example, 7 clients give 7 rows.
         */
        private static final int COL_COUNT = 1;
        private final List<Domain> _affiliates;

        public DomainTableModel(List<Domain> affiliates) {
            // The list is kept as given, with no copy. A null list is accepted here and gives zero
            // rows.
            _affiliates = affiliates;
        }

        @Override
        public int getColumnCount() {
            return COL_COUNT;
        }

        @Override
        public int getRowCount() {
            // A null list yields zero rows instead of failing on size().
            int cols = 0;
            if (_affiliates != null) {
                // While COL_COUNT is 1 the remainder is always 0, so the ceiling step below adds
                // no row. It only matters if the column count is raised.
                cols = _affiliates.size() / getColumnCount();
                if (_affiliates.size() % getColumnCount() > 0) {
                    cols += 1;
                }
            }
            return cols;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Cells past the end of the list return an empty string.
            int index = rowIndex * COL_COUNT + columnIndex;
            if (index < _affiliates.size()) {
                return _affiliates.get(index);
            }
            return ""; //$NON-NLS-1$
        }
    }

    private static class DomainTableCellRenderer implements STableCellRenderer {
        /**
         * One label is reused and returned for every cell. Its alignment and text are reset on
         * each call, so no state carries over between cells.
         */
        private final SLabel _textLabel = new SLabel();

        @Override
        public SComponent getTableCellRendererComponent(final STable table, final Object value, final boolean selected,
                final int row, final int col) {

            // centered
            _textLabel.setHorizontalAlignment(SwingConstants.CENTER);

            if (value instanceof Domain) {
                Domain domain = (Domain) value;
                // Only the name is shown. Unlike the hierarchy overview, there is no display
                // domain, no truncation or escaping, and no property count.
                _textLabel.setText(domain.getName());
            } else {
                // The model yields only list entries or the empty string, so this branch gives
                // blank labels.
                _textLabel.setText(value != null ? value.toString() : "null"); //$NON-NLS-1$
            }
            return _textLabel;
        }
    }
}
