/*
 * Builds a multi-selection list from the display strings of a list provider. It preselects the
 * entries named in a comma-separated value and reads the chosen entries back as a comma-separated
 * string. That string uses element 1 of each provider pair, the same format
 * MultipleSelectionListConverter parses.
 */
package com.ellebex.superoperty.editor;

import com.ellebex.superoperty.converter.ListProvider;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;

import org.wings.SComponent;
import org.wings.SFont;
import org.wings.SList;

/**
 * A SList-based editor offering user-selectable dropdown-bound list
 * (multi-selection).
 * 
 */
public class MultipleSelectionListEditorFactory implements UIEditorFactory {
    private final ListProvider _listProvider;
    private final ArrayList<String> _listValues;

    public MultipleSelectionListEditorFactory(final ListProvider listProvider) {
        _listProvider = listProvider;

        // make the List<String> containing possible
        // values
        _listValues = new ArrayList<String>();
        // Display strings are copied once here, so later changes in the provider do not reach this
        // factory.
        for (int i = 0; i < _listProvider.getListItems().length; i++) {
            _listValues.add(_listProvider.getListItems()[i][1]);
        }
    }

    @Override
    public String getUserHint() {
        return "";
    }

    @Override
    public SComponent createEditComponent(final String value) {
        final SList list = new SList(_listValues);
        // multiple interval selection
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // One row per item, so the whole list is visible.
        list.setVisibleRowCount(_listValues.size());
        if (value != null) {

            // make array of chosen values (indices)
            final ArrayList<Integer> indicesList = new ArrayList<Integer>();
            for (String splitValue : value.split(",")) {
                // A piece that is not in the list gives indexOf's -1.
                indicesList.add(_listValues.indexOf(splitValue));
            }

            // convert to int[]
            final int[] indices = new int[indicesList.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = indicesList.get(i);
            }
            list.setSelectedIndices(indices);
        } else {
            // Without a value, the first item is preselected.
            list.setSelectedIndex(0);
        }
        list.setFont(new SFont("Sans-Serif", Font.PLAIN, 10));
        return list;
    }

    @Override
    public String extractEditedValue(final SComponent comp) {
        final SList list = (SList) comp;
        final Object[] values = list.getSelectedValues();

        // create comma seperated list of selected
        // values
        final StringBuilder result = new StringBuilder();
        boolean first = true;
        // With nothing selected, the result is an empty string, not null.
        for (Object val : values) {
            if (first == false) {
                result.append(",");
            } else {
                first = false;
            }
            result.append((String) val);
        }
        return result.toString();
    }
}
