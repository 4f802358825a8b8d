/*
 * Edits a value chosen from a ListProvider's items by showing each item's display string (element
 * 1) in a one-row, single-selection list. The constructor copies those strings once, so later
 * changes in the provider do not appear. Values go in and come out as display strings, never as
 * any other element of an item.
 */
package com.ellebex.superoperty.editor;

import com.ellebex.superoperty.converter.ListProvider;

import java.awt.Font;

import javax.swing.ListSelectionModel;

import org.wings.SComponent;
import org.wings.SFont;
import org.wings.SList;

/**
 * A SList-based editor offering user-selectable dropdown-bound list (uni-selection).
 * 
 */
public class ListEditorFactory implements UIEditorFactory {
    /**
     * Single-selection editor that displays the display values (tuple[1]) of the list items.
     */
    private final ListProvider _listProvider;
    private final String[] _listValues;

    public ListEditorFactory(final ListProvider listProvider) {
        _listProvider = listProvider;

        // constuct String[]
        _listValues = new String[_listProvider.getListItems().length];
        for (int i = 0; i < _listValues.length; i++) {
            _listValues[i] = _listProvider.getListItems()[i][1];
        }
    }

    @Override
    public String getUserHint() {
        return "";
    }

    @Override
    public SComponent createEditComponent(final String value) {
        final SList list = new SList(_listValues);
        // single selection
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(1);
        if (value != null) {
            // The incoming value must equal one of the display strings to be preselected.
            list.setSelectedValue(value);
        } else {
            // With no value, the first item is preselected.
            list.setSelectedIndex(0);
        }
        list.setFont(new SFont("Sans-Serif", Font.PLAIN, 10));
        return list;
    }

    @Override
    public String extractEditedValue(final SComponent comp) {
        final SList list = (SList) comp;
        return (String) list.getSelectedValue();
    }

}
