/*
 * Validates strings against a null rule, a fixed upper limit, and optional minimum and maximum
 * lengths taken from a semicolon-separated configuration. Conversion passes the string through
 * unchanged after validation. The editor factory is built once from the maximum length and cached,
 * and subclasses can change it through createEditorFactory.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.StringTokenizer;

/**
 * General String conversion with optional length and null checks.
 */
public class SimpleStringConverter implements PropertyStringConverter {
    /**
     * Applies whatever the configuration says.
     */
    private final static int DEFAULT_LIMIT = 4000;

    /**
     * A value of -1 disables the minimum and maximum checks.
     */
    protected int _minLength;
    protected int _maxLength;
    protected boolean _mayBeNull;

    protected SimpleStringConverter(final int minLen, final int maxLen, final boolean mayBeNull) {
        _minLength = minLen;
        _maxLength = maxLen;
        _mayBeNull = mayBeNull;
    }

    public SimpleStringConverter() {
        this(-1, -1, false);
    }

    @Override
    public void setConfiguration(final String config) throws IllegalArgumentException {
        int minLen = -1;
        int maxLen = -1;
        if (config != null && config.trim().length() > 0) {
            final StringTokenizer st = new StringTokenizer(config, ";");
            while (st.hasMoreTokens()) {
                final String token = st.nextToken();
                // Any of these keywords, in any case, makes null allowed; nothing here sets it
                // back to false.
                if ("null".equalsIgnoreCase(token) || "mayBeNull".equalsIgnoreCase(token)
                        || "nullable".equalsIgnoreCase(token)) {
                    _mayBeNull = true;
                } else {
                    final int colPos = token.indexOf(':');
                    // "2:20" sets min 2 and max 20, and "50" sets only max 50. A leading colon
                    // such as ":5" falls to the else branch and throws NumberFormatException.
                    // Later tokens overwrite earlier limits.
                    if (colPos > 0) {
                        minLen = Integer.parseInt(token.substring(0, colPos).trim());
                        maxLen = Integer.parseInt(token.substring(colPos + 1).trim());
                    } else {
                        maxLen = Integer.parseInt(token.trim());
                    }
                }
            }
        }
        // Limits not named in the config fall back to -1, even if they were set before.
        _minLength = minLen;
        _maxLength = maxLen;
    }

    @Override
    public String checkValid(final String storeString) throws IllegalArgumentException {
        // NULL-Check
        if (!_mayBeNull && storeString == null) {
            throw new IllegalArgumentException("Der String darf nicht NULL sein.");
        }
        if (storeString != null) {
            // Several checks for size
            final int strLen = storeString.length();
            // The order of checks is null, fixed limit, maximum, minimum; the first failure
            // throws.
            if (strLen > DEFAULT_LIMIT) {
                throw new IllegalArgumentException("Text (Länge " + strLen + ") überschreitet das Limit  von "
                        + DEFAULT_LIMIT + " Zeichen");
            }
            if (_maxLength >= 0 && strLen > _maxLength) {
                throw new IllegalArgumentException("Text (Länge " + strLen + ") Länger als " + _maxLength + " Zeichen");
            }
            if (_minLength >= 0 && strLen < _minLength) {
                throw new IllegalArgumentException("Text (Länge " + strLen + ")  unterschreitet " + _minLength
                        + " Zeichen");
            }
        }
        return storeString;
    }

    @Override
    public Object convertToObject(final String stringRepresentation) {
        // Throws on invalid input rather than returning null.
        checkValid(stringRepresentation);
        return stringRepresentation;
    }

    @Override
    public String convertFromObject(final Object object) throws ClassCastException {
        return (String) object;
    }

    private UIEditorFactory _editorFactory;

    protected UIEditorFactory createEditorFactory() {
        return new StringEditorFactory("Ein String", _maxLength);
    }

    @Override
    public final UIEditorFactory getEditorFactory() {
        // Created once, so later configuration changes do not reach a factory that already exists.
        if (_editorFactory == null) {
            _editorFactory = createEditorFactory();
        }
        return _editorFactory;
    }
}
