// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a table showing a TableModel.
package org.wings;

import java.util.Objects;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.wings.table.STableCellRenderer;

/**
 * An HTML table of the model's cells, each shown by the cell renderer's component (without a
 * renderer, as its string value), with the column names as header row if the header is visible.
 * The selection mode is one of {@link ListSelectionModel}'s, or -1 for no row selection.
 */
public class STable extends SComponent {
    /**
     * Writes the model as an HTML table: an optional header row of column names, then one row per
     * model row whose cells come from the default renderer's component or, without a renderer, the
     * value's string. Padding and spacing use only the width of their dimensions, and
     * isRowSelected reports false for every row while the selection mode is -1.
     */
    private static final long serialVersionUID = 1L;

    private TableModel _model = new DefaultTableModel();
    private final DefaultListSelectionModel _selectionModel = new DefaultListSelectionModel();
    private int _selectionMode = ListSelectionModel.SINGLE_SELECTION;
    private boolean _headerVisible = true;
    private boolean _showGrid = true;
    private SDimension _intercellPadding;
    private SDimension _intercellSpacing;
    private STableCellRenderer _defaultRenderer;

    public STable() {
        _selectionModel.setSelectionMode(_selectionMode);
    }

    public STable(TableModel model) {
        this();
        setModel(model);
    }

    public TableModel getModel() {
        return _model;
    }

    public void setModel(TableModel model) {
        _model = Objects.requireNonNull(model, "model");
        _selectionModel.clearSelection();
    }

    public boolean isHeaderVisible() {
        return _headerVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        _headerVisible = headerVisible;
    }

    public boolean getShowGrid() {
        return _showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        _showGrid = showGrid;
    }

    public int getSelectionMode() {
        return _selectionMode;
    }

    /** -1 switches row selection off and clears it. */
    public void setSelectionMode(int selectionMode) {
        _selectionMode = selectionMode;
        if (selectionMode < 0) {
            _selectionModel.clearSelection();
        } else {
            _selectionModel.setSelectionMode(selectionMode);
        }
    }

    public ListSelectionModel getSelectionModel() {
        return _selectionModel;
    }

    public boolean isRowSelected(int row) {
        return _selectionMode >= 0 && _selectionModel.isSelectedIndex(row);
    }

    public SDimension getIntercellPadding() {
        return _intercellPadding;
    }

    public void setIntercellPadding(SDimension intercellPadding) {
        _intercellPadding = intercellPadding;
    }

    public SDimension getIntercellSpacing() {
        return _intercellSpacing;
    }

    public void setIntercellSpacing(SDimension intercellSpacing) {
        _intercellSpacing = intercellSpacing;
    }

    public STableCellRenderer getDefaultRenderer() {
        return _defaultRenderer;
    }

    public void setDefaultRenderer(STableCellRenderer defaultRenderer) {
        _defaultRenderer = defaultRenderer;
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<table");
        if (_intercellPadding != null && _intercellPadding.getWidthInPixels() >= 0) {
            ctx.append(" cellpadding=\"").append(_intercellPadding.getWidthInPixels()).append("\"");
        }
        if (_intercellSpacing != null && _intercellSpacing.getWidthInPixels() >= 0) {
            ctx.append(" cellspacing=\"").append(_intercellSpacing.getWidthInPixels()).append("\"");
        }
        ctx.append(_showGrid ? " border=\"1\"" : "").append(commonAttributes()).append(">");
        int columns = _model.getColumnCount();
        if (_headerVisible) {
            ctx.append("<tr>");
            for (int col = 0; col < columns; col++) {
                ctx.append("<th>").text(_model.getColumnName(col)).append("</th>");
            }
            ctx.append("</tr>");
        }
        for (int row = 0; row < _model.getRowCount(); row++) {
            ctx.append("<tr>");
            for (int col = 0; col < columns; col++) {
                Object value = _model.getValueAt(row, col);
                ctx.append("<td>");
                if (_defaultRenderer == null) {
                    ctx.text(String.valueOf(value));
                } else {
                    SComponent cell = _defaultRenderer.getTableCellRendererComponent(this, value, isRowSelected(row), row, col);
                    if (cell != null) {
                        cell.render(ctx);
                    }
                }
                ctx.append("</td>");
            }
            ctx.append("</tr>");
        }
        ctx.append("</table>");
    }
}
