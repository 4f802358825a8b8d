/*
 * Builds a one-row, single-selection list with the choices "false" and "true" for a boolean
 * string, and reads the chosen entry back as that same string. extractEditedValue casts to SList,
 * so it expects the component that createEditComponent returned.
 */
package com.ellebex.superoperty.editor;

import java.awt.Font;

import javax.swing.ListSelectionModel;

import org.wings.SComponent;
import org.wings.SFont;
import org.wings.SList;

public class BooleanEditorFactory implements UIEditorFactory {
    /**
     * Index 0 is "false" and index 1 is "true"; the preselection in createEditComponent relies on
     * this order.
     */
    private static final String[] BOOL_VALUES = { "false", "true" };

    /**
     * Offers exactly "false" and "true" as a single-selection list.
     */
    @Override
    public String getUserHint() {
        return "Boolscher Wert true=ein/false=aus";
    }

    @Override
    public SComponent createEditComponent(final String value) {
        final SList list = new SList(BOOL_VALUES);
        // single selection
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(1);
        // Any value other than "false", including null, preselects "true".
        list.setSelectedIndex("false".equals(value) ? 0 : 1);
        list.setFont(new SFont("Sans-Serif", Font.PLAIN, 10));
        return list;
    }

    @Override
    public String extractEditedValue(final SComponent comp) {
        final SList list = (SList) comp;
        return (String) list.getSelectedValue();
    }
}
