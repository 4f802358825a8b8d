/*
 * Converts Joda DateTime values to and from text in one fixed pattern with date, time and zone
 * offset, and offers a plain string editor for them. checkValid reuses the parse path, so a string
 * passes only when convertToObject accepts it.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeConverter implements PropertyStringConverter {
    private final static DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm:ss Z");

    @Override
    public void setConfiguration(final String configuration) {
        // no configuration
    }

    @Override
    public String checkValid(final String s) {
        // Parsing runs only for its exception: text that does not fit the pattern makes the
        // formatter throw IllegalArgumentException.
        convertToObject(s);
        return s;
    }

    @Override
    public String convertFromObject(final Object o) {
        // A null date becomes an empty string, which convertToObject turns back into null.
        return o != null ? FORMATTER.print((DateTime) o) : "";
    }

    @Override
    public DateTime convertToObject(final String source) {
        if (StringUtils.isBlank(source)) {
            return null;
        }
        return FORMATTER.parseDateTime(source);
    }

    @Override
    public UIEditorFactory getEditorFactory() {
        return new StringEditorFactory("Ein Datum", 25);
    }
}
