/*
 * Shows a domain's child domains as a table of linked entries, split into up to four columns by
 * count and grouped under letter headings by the lowercase initial of each name. Each entry shows
 * the name cut to 24 characters, the display domain where it differs, and, when properties are
 * overridden, a bold count whose properties are listed in its tooltip. Clicking an entry hands the
 * domain key to the owning configuration panel, which switches to that domain's editor card. The
 * table model fills cells row by row, and the renderer builds a new panel for each domain cell.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;
import com.ellebex.superoperty.Property;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.wings.SButton;
import org.wings.SComponent;
import org.wings.SDimension;
import org.wings.SFlowDownLayout;
import org.wings.SFont;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STable;
import org.wings.style.CSSProperty;
import org.wings.table.STableCellRenderer;

@SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "superoperty session should not be serialized")
public class HierarchyOverviewPanel extends SPanel {
    private static final long serialVersionUID = 3691037681748358457L;
    private final DomainTable _table;
    /**
     * Receives entry clicks and opens the clicked domain's editor card.
     */
    private final HierarchyConfigurationPanel _configurationPanel;
    /**
     * Queried for overridden properties each time a domain cell is rendered.
     */
    private final DomainHierarchyAdapter _adapter;
    /**
     * Initial of the last rendered entry, reset when the first cell is rendered. A letter heading is
     * added only where the initial changes, so the headings follow the order in which cells are
     * rendered.
     */
    private char _firstChar;

    /**
     * Queries the adapter for the children itself; DomainTableModel reads the list's size, so the
     * adapter must return a list, not null, here.
     */
    public HierarchyOverviewPanel(HierarchyConfigurationPanel panel, String domain, DomainHierarchyAdapter adapter) {
        _configurationPanel = panel;
        _adapter = adapter;
        List<Domain> affiliates = _adapter.getChildDomains(domain);
        _table = new DomainTable();
        _table.setValues(new DomainTableModel(affiliates));
        add(_table);
    }

    class DomainTable extends STable {
        private static final long serialVersionUID = 3691037681748358457L;

        public DomainTable() {
            setHeaderVisible(false);
            setShowGrid(false);
            // no row selection
            setSelectionMode(-1);
            setIntercellPadding(new SDimension("4", "4")); //$NON-NLS-1$ //$NON-NLS-2$
            setIntercellSpacing(new SDimension("1", "1")); //$NON-NLS-1$ //$NON-NLS-2$
            setDefaultRenderer(new DomainTableCellRenderer());
            setAttribute(SELECTOR_ALL, CSSProperty.WIDTH, "100%"); //$NON-NLS-1$
        }

        public void setValues(TableModel tableModel) {
            setModel(tableModel);
        }
    }

    /**
     * Places the child list into a grid in row-major order, picking the column count from the list
     * size in steps of WRAP_COUNT.
     */
    static class DomainTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 3691037681748358457L;
        private static final int WRAP_COUNT = 20;
        private int _colCount = 4;
        private int _rowCount;
        private final List<Domain> _affiliates;

        public DomainTableModel(List<Domain> affiliates) {
            _affiliates = affiliates;
            // The checks run from widest to narrowest so the smallest matching bound wins: 19 or
            // fewer entries give 1 column, 20 to 39 give 2, 40 to 59 give 3, and 60 or more keep
            // 4.
            if (affiliates.size() < WRAP_COUNT * 3) {
                _colCount = 3;
            }
            if (affiliates.size() < WRAP_COUNT * 2) {
                _colCount = 2;
            }
            if (affiliates.size() < WRAP_COUNT) {
                _colCount = 1;
            }

            // Rounds up: 50 entries in 3 columns give 16 full rows plus one for the remaining 2,
            // so 17. An empty list gives 1 column and 0 rows.
            _rowCount = affiliates.size() / _colCount;
            if (affiliates.size() % _colCount > 0) {
                _rowCount++;
            }
        }

        @Override
        public int getColumnCount() {
            return _colCount;
        }

        @Override
        public int getRowCount() {
            return _rowCount;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Row-major index: with 3 columns, cell (2, 1) maps to entry 7. Cells past the end of
            // the list, such as the one spare cell of 50 entries in 17 rows of 3, return an empty
            // string.
            int index = rowIndex * _colCount + columnIndex;
            if (index < _affiliates.size()) {
                return _affiliates.get(index);
            }
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * One renderer instance per table; domain cells get a fresh panel and button on each call,
     * while other values reuse the single _textLabel.
     */
    private class DomainTableCellRenderer implements STableCellRenderer {
        private final SLabel _textLabel = new SLabel();

        public DomainTableCellRenderer() {
        }

        @Override
        public SComponent getTableCellRendererComponent(final STable table, final Object value, final boolean selected,
                final int row, final int col) {

            // centered
            _textLabel.setHorizontalAlignment(SwingConstants.CENTER);

            if (value instanceof Domain) {

                SPanel panel = new SPanel();
                panel.setLayout(new SFlowDownLayout());
                panel.setAttribute(SComponent.SELECTOR_ALL, CSSProperty.WIDTH, "100%"); //$NON-NLS-1$

                final Domain domain = (Domain) value;
                String domainName = domain.getName();
                String displayDomain = domain.getDisplayDomain();
                // Requires a non-empty name; the heading letter is the lowercase first character.
                char first = domainName.toLowerCase().charAt(0);

                // Cell (0,0) starts a render pass, so the initial from the previous pass is
                // cleared and the first entry gets a heading.
                if (row == 0 && col == 0) {
                    _firstChar = 0;
                }
                if (first != _firstChar) {
                    panel.add(new SLabel("<html><h2>" + first + "</h2>"));
                    _firstChar = first;
                }

                String label = "<html>";
                // The name is cut to 24 characters before escaping, then "..." is appended.
                if (domainName.length() > 24) {
                    label += escapeHtmlEntities(domainName.substring(0, 24)) + "...";
                } else {
                    label += escapeHtmlEntities(domainName);
                }

                // The display domain is added on a second line only when present and different
                // from the name.
                if (displayDomain != null && !domainName.equals(displayDomain)) {
                    label += "<br> (" + escapeHtmlEntities(displayDomain) + ")";
                }

                StringBuilder tooltipBuilder = new StringBuilder();
                // The tooltip starts with the full, untruncated name, unlike the button label.
                tooltipBuilder.append("<html><nobr>").append(escapeHtmlEntities(domainName)).append("</nobr><br>");

                final SButton button;

                // Overrides are looked up by the key from getDomain(), the same key later passed
                // to showPropertyEditorPane.
                List<Property> overriddenProperties = _adapter.getOverriddenProperties(domain.getDomain());
                if (overriddenProperties != null && overriddenProperties.size() > 0) {
                    // For example, three overridden properties give the label suffix " [3]" and a
                    // bold font, and each is then listed in the tooltip as name = value.
                    button = new SButton(label + " [" + overriddenProperties.size() + "]");

                    SFont font = button.getFont();
                    if (font == null) {
                        font = new SFont();
                        font.setSize(9);
                    }
                    font.setStyle(Font.BOLD);
                    button.setFont(font);

                    for (Property prop : overriddenProperties) {
                        tooltipBuilder.append("<nobr>").append(escapeHtmlEntities(prop.getMetaProperty().getName()))
                                .append(" = ").append(escapeHtmlEntities(prop.getStringValue())).append("</nobr><br>");
                    }
                } else {
                    button = new SButton(label);
                }

                button.setShowAsFormComponent(false);
                button.setToolTipText(tooltipBuilder.toString());
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        _configurationPanel.showPropertyEditorPane(domain.getDomain());
                    }
                });
                panel.add(button);
                return panel;
            } else {
                // Padding cells hold an empty string and render as an empty centered label.
                _textLabel.setText(value != null ? value.toString() : "null"); //$NON-NLS-1$
                return _textLabel;
            }
        }

        /**
         * Replaces & first so the entities added afterwards are not escaped again; apostrophes are
         * removed, not encoded. For example, A&B <x> becomes A&amp;B &lt;x&gt;.
         */
        private String escapeHtmlEntities(String s) {
            return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                    .replaceAll("\"", "&quot;").replaceAll("'", "");
        }
    }
}
