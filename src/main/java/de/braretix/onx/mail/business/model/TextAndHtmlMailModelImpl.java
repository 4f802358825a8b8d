/*
 * Immutable holder for an already rendered plain-text body and HTML body.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

public class TextAndHtmlMailModelImpl implements TextAndHtmlMailModel {

    private final String _text;
    private final String _html;

    /**
     * Parameters are non-null by default. Their order is text first, then HTML, even though the
     * fields are assigned in the reverse order.
     */
    @ParametersAreNonnullByDefault
    public TextAndHtmlMailModelImpl(String text, String html) {
        _html = html;
        _text = text;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public String getHtml() {
        return _html;
    }

    @Override
    public String toString() {
        // Shortens each body with StringUtils.abbreviate to at most 50 characters. A 200-character
        // body prints as its first 47 characters followed by three dots.
        return MoreObjects.toStringHelper(TextAndHtmlMailModelImpl.class).add("text", StringUtils.abbreviate(_text, 50))
            .add("html", StringUtils.abbreviate(_html, 50)).toString();
    }
}
