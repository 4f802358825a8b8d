/*
 * Parses a pipe-delimited string of "name" or "name:label" entries into a String[][] of {name,
 * label} pairs in input order, and writes such pairs back into that string. setConfiguration
 * supplies the allowed names, and convertToObject rejects any name outside them or repeated.
 * checkValid reuses convertToObject for its checks. The editor factory is built once from the
 * allowed names and then cached.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.OrderedSetTranslationEditor;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Converts a pipe-delimited list of "name" or "name:label" entries. Each name
 * must belong to the configured set of allowed Strings and may occur only once.<br/>
 * 
 */
public class OrderedSetTranslationConverter implements PropertyStringConverter {
    /**
     * The linked set keeps configuration order, which the editor hint reflects.
     */
    private final Set<String> _allowedStrings = new LinkedHashSet<String>();

    private UIEditorFactory _editorFactory;

    @Override
    public void setConfiguration(final String config) throws IllegalArgumentException {
        // Each call adds to the names already stored.
        if (config == null) {
            throw new IllegalArgumentException("require pipe-delimited set of Strings");
        }
        // StringTokenizer skips empty tokens, so "a||b" allows only "a" and "b".
        final StringTokenizer tokenizer = new StringTokenizer(config, "|");
        while (tokenizer.hasMoreElements()) {
            final String tok = tokenizer.nextToken();
            _allowedStrings.add(tok);
        }
    }

    private String[] extractValue(final String val) {
        final String[] result = new String[2];
        // Splits at the first colon only: "x:y:z" gives name "x" and label "y:z". Without a colon,
        // both name and label are the whole entry.
        final int colonIndex = val.indexOf(':');
        if (colonIndex < 0) {
            result[1] = val;
            result[0] = val;
        } else {
            result[0] = val.substring(0, colonIndex);
            result[1] = val.substring(colonIndex + 1);
        }
        return result;
    }

    @Override
    public String checkValid(final String storeString) throws IllegalArgumentException {
        if (storeString == null) {
            return null;
        }
        // Called only for its exceptions; the parsed result is discarded and the input returned
        // unchanged.
        convertToObject(storeString);
        return storeString;
    }

    @Override
    public Object convertToObject(final String stringRepresentation) {
        final List<String[]> result = new ArrayList<String[]>();
        final Set<String> addedValues = new HashSet<String>();
        // An empty string yields an empty array.
        final StringTokenizer tokenizer = new StringTokenizer(stringRepresentation, "|");
        while (tokenizer.hasMoreElements()) {
            final String tok = tokenizer.nextToken();
            final String[] nameValue = extractValue(tok);

            final String name = nameValue[0];
            // Only names are checked; labels may be any text.
            if (!_allowedStrings.contains(name)) {
                throw new IllegalArgumentException("Wert '" + name + "' nicht erlaubt");
            }
            if (addedValues.contains(name)) {
                throw new IllegalArgumentException("Wert '" + name + "' mehrfach enthalten");
            }
            addedValues.add(name);
            result.add(nameValue);
        }
        // The array holds the entries in input order.
        return result.toArray(new String[result.size()][]);
    }

    @Override
    public String convertFromObject(final Object object) throws ClassCastException {
        if (object instanceof String[][]) {
            final StringBuffer buf = new StringBuffer();
            for (String[] pair : (String[][]) object) {
                if (buf.length() > 0) {
                    buf.append('|');
                }
                buf.append(pair[0]);
                // The colon is written only when the label differs from the name, so "a:a" is
                // written back as "a".
                if (!pair[0].equals(pair[1])) {
                    buf.append(':').append(pair[1]);
                }
            }
            return buf.toString();
        }
        // Any value that is not a String[][] is cast to String, which throws for other types.
        return (String) object;
    }

    protected UIEditorFactory createEditorFactory() {
        // Produces a hint like "[a, b]" from the allowed names.
        final StringBuffer buf = new StringBuffer("[");
        boolean isFirst = true;
        for (String s : _allowedStrings) {
            if (!isFirst) {
                buf.append(", ");
            }
            buf.append(s);
            isFirst = false;
        }
        buf.append("]");
        return new OrderedSetTranslationEditor(_allowedStrings, buf.toString());
    }

    @Override
    public final UIEditorFactory getEditorFactory() {
        // The factory is created on the first call and reused afterwards.
        if (_editorFactory == null) {
            _editorFactory = createEditorFactory();
        }
        return _editorFactory;
    }
}
