/*
 * String converter for long text edited in a textarea. It checks length against configured bounds
 * and can reject null.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.ellebex.superoperty.editor.TextareaEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

public class UnlimitedStringConverter extends SimpleStringConverter {

    // default maximum length of the string
    private static final int DEFAULT_LIMIT = 20000;

    protected UnlimitedStringConverter(final int minLen, final int maxLen, final boolean mayBeNull) {
        super(minLen, maxLen, mayBeNull);
    }

    /**
     * Default bounds: no minimum, at most 20000 characters, and null not allowed.
     */
    public UnlimitedStringConverter() {
        this(0, DEFAULT_LIMIT, false);
    }

    @Override
    public String checkValid(final String storeString) throws IllegalArgumentException {
        if (!_mayBeNull && (storeString == null)) {
            throw new IllegalArgumentException("Der String darf nicht NULL sein.");
        }

        if (storeString != null) {
            final int strLen = storeString.length();
            // A negative maximum disables the upper bound, and a minimum of zero or less disables
            // the lower one. With the defaults, a 20001-character text throws while an empty
            // string passes.
            if ((_maxLength >= 0) && (strLen > _maxLength)) {
                throw new IllegalArgumentException("Text (L\u00e4nge " + strLen + ") l\u00e4nger als "
                        + _maxLength + " Zeichen");
            }
            if ((_minLength > 0) && (strLen < _minLength)) {
                throw new IllegalArgumentException("Text (L\u00e4nge " + strLen + ")  unterschreitet "
                        + _minLength + " Zeichen");
            }
        }
        return storeString;
    }

    @Override
    protected UIEditorFactory createEditorFactory() {
        return new TextareaEditorFactory("Ein String", 49, 40);
    }

}
