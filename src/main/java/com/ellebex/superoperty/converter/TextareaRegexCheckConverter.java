/*
 * A regex converter for multi-line text: DOTALL lets "." match line breaks, and editing uses a
 * textarea.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.editor.TextareaEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.regex.Pattern;

public class TextareaRegexCheckConverter extends RegexpCheckConverter {
    @Override
    protected Pattern compilePattern(final String pattern) {
        return Pattern.compile(pattern, Pattern.DOTALL);
    }

    @Override
    protected UIEditorFactory createEditorFactory() {
        return new TextareaEditorFactory(_userHint, 49, 30);
    }
}
