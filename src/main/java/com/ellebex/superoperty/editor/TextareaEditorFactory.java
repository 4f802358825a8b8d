package com.ellebex.superoperty.editor;

import org.wings.SComponent;
import org.wings.STextArea;

public class TextareaEditorFactory implements UIEditorFactory {
    private final String _userHint; 
    private final int _cols;
    private final int _rows;
    
    /**
     * @param userHint_ the information text displayed as an editing hint
     * @param cols_ the number of columns of the text area
     * @param rows_ the number of rows of the text area
     */
    public TextareaEditorFactory(String userHint_, int cols_, int rows_) {
        _userHint = userHint_;
        _cols = cols_;
        _rows = rows_;
    }

    public String getUserHint() {
        return _userHint;
    }

    public SComponent createEditComponent(String value_) {
        STextArea field = new STextArea();
        // A null value leaves the area empty.
        if (value_ != null) {
            field.setText(value_);
        }
        
        // Areas wider than 40 columns use the small widget font; exactly 40 columns keeps the
        // normal font.
        field.setFont(_cols > 40 ? FontConstants.SMALL_WIDGET_FONT : FontConstants.WIDGET_FONT);
        field.setColumns(_cols);
        field.setRows(_rows);
        
        return field;
    }

    public String extractEditedValue(SComponent comp_) {
        return ((STextArea) comp_).getText();
    }

}
