/*
 * Extends the string converter with a regular expression that the whole value must match, in
 * addition to the inherited null and length checks. The configuration holds an optional length
 * part and the regex, separated by the first pipe. The regex text is also used as the editor hint.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Same as SimpleStringConverter but checks a pattern.
 */
public class RegexpCheckConverter extends SimpleStringConverter {
    protected String _userHint;
    protected Pattern _pattern;

    @Override
    public void setConfiguration(final String config) throws IllegalArgumentException {
        if (config == null) {
            super.setConfiguration(null);
            _pattern = null;
            return;
        }
        // Only the first pipe splits, so the regex may contain further pipes: "1:10|[a-z]+" gives
        // length "1:10" and regex "[a-z]+".
        final int pipeIdx = config.indexOf('|');
        String lengthConfig;
        String regexpConfig;
        if (pipeIdx < 0) {
            // A null length part makes the parent reset both limits to unchecked.
            lengthConfig = null;
            regexpConfig = config;
        } else {
            lengthConfig = config.substring(0, pipeIdx);
            regexpConfig = config.substring(pipeIdx + 1);
        }
        super.setConfiguration(lengthConfig);
        _pattern = compilePattern(regexpConfig);
        _userHint = regexpConfig;
    }

    /**
     * Subclasses override this to add pattern flags.
     */
    protected Pattern compilePattern(final String pattern) {
        return Pattern.compile(pattern);
    }

    protected String getFailureMessage(final String value) {
        return "Das sieht mir nicht nach dem geforderten Muster aus";
    }

    @Override
    public String checkValid(final String storeString) throws IllegalArgumentException {
        // The inherited checks run first, so length and null errors come before pattern errors.
        final String result = super.checkValid(storeString);
        if (_pattern != null && result != null) {
            final Matcher matcher = _pattern.matcher(result);
            // matches() needs the whole string to fit, not just a substring.
            if (!matcher.matches()) {
                throw new IllegalArgumentException(getFailureMessage(result));
            }
        }
        return result;
    }

    @Override
    protected UIEditorFactory createEditorFactory() {
        return new StringEditorFactory(_userHint, _maxLength);
    }
}
