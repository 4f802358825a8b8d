package com.ellebex.superoperty.editor;

import org.wings.SComponent;
import org.wings.STextField;

public class StringEditorFactory implements UIEditorFactory {
    private static final int LENGTH_LIMIT = 4000;
    // determines length of text display area
    private static final int DISPLAY_COLS = 49;

    private final String _userHint; 
    private final int _maxLength;
    
    /**
     * @param userHint_ the information text displayed as an editing hint
     * @param maxLength_ the maximum length for editing input or -1 if there is no fixed limit
     */
    public StringEditorFactory(String userHint_, int maxLength_) {
        _userHint = userHint_;
        _maxLength = maxLength_;
    }

    public String getUserHint() {
        return _userHint;
    }

    public SComponent createEditComponent(String value_) {
        STextField field = new STextField();
        if (value_ != null) {
            field.setText(value_);
        }
        // A positive limit caps input at that length and sets the width to limit + 2, at most 49.
        // For example, 10 gives 12 columns and 100 gives 49.
        if (_maxLength > 0) {
            field.setMaxColumns(_maxLength);
            field.setColumns(   _maxLength <= (DISPLAY_COLS - 2) 
                              ? _maxLength  + 2 
                              : DISPLAY_COLS );
        } else {
            // Zero and negative limits, including -1, fall back to a 4000-character cap and the
            // full display width.
            field.setMaxColumns(LENGTH_LIMIT);
            field.setColumns(DISPLAY_COLS);
        }
        return field;
    }

    public String extractEditedValue(SComponent comp_) {
        return ((STextField) comp_).getText();
    }

}
