/*
 * Offers a number editor that picks its component from the bound range. A range of at most 16
 * values is shown as a single-row selection list, and anything wider as a free text field.
 * extractEditedValue reads the value back by checking the type of component it is given.
 */
package com.ellebex.superoperty.editor;

import java.awt.Font;

import javax.swing.ListSelectionModel;

import org.wings.SComponent;
import org.wings.SFont;
import org.wings.SList;
import org.wings.STextField;

public class NumberEditorFactory implements UIEditorFactory {
    private static final long COMBO_RANGE = 15L;
    private final String _expression;
    private final long _lowerBound, _upperBound;

    /**
     * The expression is used only as text in the user hint.
     */
    public NumberEditorFactory(final String expression, final long lowerBound, final long upperBound) {
        _expression = expression;
        _lowerBound = lowerBound;
        _upperBound = upperBound;
    }

    public NumberEditorFactory() {
        // With these bounds, the list test is false, so a text field is always used.
        this(null, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public String getUserHint() {
        if (_expression == null) {
            return "ganze Zahl";
        }
        return "Zahl ( " + _expression + " )";
    }

    @Override
    public SComponent createEditComponent(final String value) {
        // small ranges are offered as a selection list, larger ones as a text field
        if (_lowerBound + COMBO_RANGE + 1 > _upperBound) {
            final String[] values = new String[(int) (_upperBound - _lowerBound + 1)];
            int selectedIndex = 0;
            for (long i = _lowerBound; i <= _upperBound; i += 1L) {
                final String selValue = String.valueOf(i);
                final int index = (int) (i - _lowerBound);
                if (selValue.equals(value)) {
                    // When the value matches no entry, the index stays 0 and the lower bound is
                    // selected.
                    selectedIndex = index;
                }
                values[index] = selValue;
            }
            final SList list = new SList(values);
            list.setFont(new SFont("Sans-Serif", Font.PLAIN, 10));
            // single selection
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setVisibleRowCount(1);
            list.setSelectedIndex(selectedIndex);
            return list;
        }
        return new STextField(value);
    }

    @Override
    public String extractEditedValue(final SComponent comp) {
        if (comp instanceof SList) {
            final SList list = (SList) comp;
            return (String) list.getSelectedValue();
        } else {
            // Any component that is not a list is taken to be a text field.
            final STextField textField = (STextField) comp;
            return textField.getText();
        }
    }
}
