// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a selection list.
package org.wings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of entries to select from, with the selection modes of {@link ListSelectionModel}. With
 * one visible row and single selection it is a dropdown, otherwise a list box of the visible row
 * count. Entries show as the text of the cell renderer's component (without a renderer, as their
 * string value). Selection listeners hear of every change of the selection, also of changes made
 * by a submitted form (after all inputs of the form have their values).
 */
public class SList extends SComponent implements FormInput, InputChangeSource {
    private static final long serialVersionUID = 1L;

    private final ListModel<?> _model;
    private final DefaultListSelectionModel _selectionModel = new DefaultListSelectionModel();
    private final EventListenerList _listeners = new EventListenerList();
    private int _visibleRowCount = 8;
    private SListCellRenderer _cellRenderer;
    private boolean _applyingInput;
    private boolean _changedBySubmit;

    public SList(Object[] data) {
        this(arrayModel(Arrays.copyOf(data, data.length)));
    }

    public SList(List<?> data) {
        this(arrayModel(data.toArray()));
    }

    public SList(ListModel<?> model) {
        _model = model;
        _selectionModel.addListSelectionListener(e -> {
            if (!_applyingInput) {
                fireValueChanged(e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
            }
        });
        // keeps the selection on the same entries when the model grows or shrinks
        _model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                int from = Math.min(e.getIndex0(), e.getIndex1());
                _selectionModel.insertIndexInterval(from, Math.abs(e.getIndex1() - e.getIndex0()) + 1, true);
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                _selectionModel.removeIndexInterval(e.getIndex0(), e.getIndex1());
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                int size = _model.getSize();
                if (_selectionModel.getMaxSelectionIndex() >= size) {
                    _selectionModel.removeSelectionInterval(size, _selectionModel.getMaxSelectionIndex());
                }
            }
        });
    }

    private static ListModel<Object> arrayModel(final Object[] items) {
        return new AbstractListModel<Object>() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getSize() {
                return items.length;
            }

            @Override
            public Object getElementAt(int index) {
                return items[index];
            }
        };
    }

    public ListModel<?> getModel() {
        return _model;
    }

    public ListSelectionModel getSelectionModel() {
        return _selectionModel;
    }

    public int getSelectionMode() {
        return _selectionModel.getSelectionMode();
    }

    public void setSelectionMode(int selectionMode) {
        _selectionModel.setSelectionMode(selectionMode);
    }

    public int getVisibleRowCount() {
        return _visibleRowCount;
    }

    public void setVisibleRowCount(int visibleRowCount) {
        _visibleRowCount = visibleRowCount;
    }

    public SListCellRenderer getCellRenderer() {
        return _cellRenderer;
    }

    public void setCellRenderer(SListCellRenderer cellRenderer) {
        _cellRenderer = cellRenderer;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        _listeners.add(ListSelectionListener.class, listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        _listeners.remove(ListSelectionListener.class, listener);
    }

    private void fireValueChanged(int first, int last, boolean adjusting) {
        ListSelectionEvent event = new ListSelectionEvent(this, first, last, adjusting);
        for (ListSelectionListener listener : _listeners.getListeners(ListSelectionListener.class)) {
            listener.valueChanged(event);
        }
    }

    /** The first selected index, or -1. */
    public int getSelectedIndex() {
        int index = _selectionModel.getMinSelectionIndex();
        return index < _model.getSize() ? index : -1;
    }

    /** Selects only this entry; an index outside the list changes nothing. */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= _model.getSize()) {
            return;
        }
        _selectionModel.setSelectionInterval(index, index);
    }

    /** Selects these entries only; indices outside the list are skipped. */
    public void setSelectedIndices(int[] indices) {
        _selectionModel.setValueIsAdjusting(true);
        try {
            _selectionModel.clearSelection();
            for (int index : indices) {
                if (index >= 0 && index < _model.getSize()) {
                    _selectionModel.addSelectionInterval(index, index);
                }
            }
        } finally {
            _selectionModel.setValueIsAdjusting(false);
        }
    }

    public int[] getSelectedIndices() {
        List<Integer> selected = new ArrayList<>();
        int max = Math.min(_selectionModel.getMaxSelectionIndex(), _model.getSize() - 1);
        for (int i = Math.max(_selectionModel.getMinSelectionIndex(), 0); i <= max; i++) {
            if (_selectionModel.isSelectedIndex(i)) {
                selected.add(i);
            }
        }
        return selected.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The first selected entry, or null. */
    public Object getSelectedValue() {
        int index = getSelectedIndex();
        return index < 0 ? null : _model.getElementAt(index);
    }

    /** The selected entries in list order. */
    public Object[] getSelectedValues() {
        int[] indices = getSelectedIndices();
        Object[] values = new Object[indices.length];
        for (int i = 0; i < indices.length; i++) {
            values[i] = _model.getElementAt(indices[i]);
        }
        return values;
    }

    /** Selects the first entry equal to the value; null or a value not in the list clears the selection. */
    public void setSelectedValue(Object value) {
        for (int i = 0; value != null && i < _model.getSize(); i++) {
            if (value.equals(_model.getElementAt(i))) {
                setSelectedIndex(i);
                return;
            }
        }
        clearSelection();
    }

    public void clearSelection() {
        _selectionModel.clearSelection();
    }

    public boolean isSelectedIndex(int index) {
        return _selectionModel.isSelectedIndex(index);
    }

    private boolean isDropDown() {
        return _visibleRowCount <= 1 && _selectionModel.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION;
    }

    @Override
    public void applyInput(Map<String, String[]> parameters) {
        String[] submitted = parameters.get(getComponentId());
        List<Integer> indices = new ArrayList<>();
        for (String value : submitted == null ? new String[0] : submitted) {
            try {
                indices.add(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                // the empty entry of a dropdown without selection
                continue;
            }
            if (_selectionModel.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                break;
            }
        }
        int[] before = getSelectedIndices();
        _applyingInput = true;
        try {
            setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
        } finally {
            _applyingInput = false;
        }
        _changedBySubmit |= !Arrays.equals(before, getSelectedIndices());
    }

    @Override
    public void fireInputChanges() {
        if (_changedBySubmit) {
            _changedBySubmit = false;
            int size = Math.max(_model.getSize() - 1, 0);
            fireValueChanged(0, size, false);
        }
    }

    private String entryText(int index) {
        Object value = _model.getElementAt(index);
        if (_cellRenderer == null) {
            return String.valueOf(value);
        }
        SComponent cell = _cellRenderer.getListCellRendererComponent(this, value, isSelectedIndex(index), index);
        return cell == null ? String.valueOf(value) : cell.toPlainText();
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<select name=\"").text(getComponentId()).append("\"");
        if (!isDropDown()) {
            ctx.append(" size=\"").append(Math.max(_visibleRowCount, 2)).append("\"");
            if (_selectionModel.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
                ctx.append(" multiple");
            }
        }
        if (!ctx.isEnabled()) {
            ctx.append(" disabled");
        }
        ctx.append(commonAttributes()).append(scriptAttributes()).append(">");
        if (isDropDown() && getSelectedIndex() < 0) {
            // keeps "nothing selected" as it is when the form is submitted
            ctx.append("<option value=\"\" selected></option>");
        }
        for (int i = 0; i < _model.getSize(); i++) {
            ctx.append("<option value=\"").append(i).append("\"");
            if (isSelectedIndex(i)) {
                ctx.append(" selected");
            }
            ctx.append(">").text(entryText(i)).append("</option>");
        }
        ctx.append("</select>");
    }
}
