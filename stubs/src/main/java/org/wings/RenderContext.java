// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the buffer one page is rendered into, with the components that take input.
package org.wings;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the HTML of one rendering and, in rendering order, every enabled component that takes
 * form values or events, keyed by its form name. The next request is dispatched to these.
 */
final class RenderContext {
    static final String EVENT_PARAMETER = "_event";
    static final String REVISION_PARAMETER = "_rev";

    private final StringBuilder _out = new StringBuilder();
    private final Map<String, SComponent> _targets = new LinkedHashMap<>();
    private final int _revision;
    private boolean _enabled = true;

    RenderContext(int revision) {
        _revision = revision;
    }

    RenderContext append(String raw) {
        _out.append(raw);
        return this;
    }

    RenderContext append(int value) {
        _out.append(value);
        return this;
    }

    /** Appends the text HTML-escaped; null appends nothing. */
    RenderContext text(String text) {
        _out.append(escape(text));
        return this;
    }

    /**
     * Texts starting with "&lt;html&gt;" are markup (as in Swing and wingS) and go out without the
     * prefix as they are; all others are escaped.
     */
    RenderContext labelText(String text) {
        if (text == null) {
            return this;
        }
        if (text.regionMatches(true, 0, "<html>", 0, 6)) {
            _out.append(text, 6, text.length());
        } else {
            _out.append(escape(text));
        }
        return this;
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                case '\'' -> b.append("&#39;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    /** Relative link (to the page itself) that fires the event without submitting the form. */
    String eventHref(String event) {
        return "?" + EVENT_PARAMETER + "=" + URLEncoder.encode(event, StandardCharsets.UTF_8) + "&amp;" + REVISION_PARAMETER + "="
               + _revision;
    }

    /** A submit button's name and value attributes that fire the event with the form's values. */
    String eventButtonAttributes(String event) {
        return " type=\"submit\" name=\"" + EVENT_PARAMETER + "\" value=\"" + escape(event) + "\"";
    }

    boolean isEnabled() {
        return _enabled;
    }

    void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    void register(SComponent component) {
        _targets.putIfAbsent(component.getComponentId(), component);
    }

    Map<String, SComponent> getTargets() {
        return _targets;
    }

    int getRevision() {
        return _revision;
    }

    @Override
    public String toString() {
        return _out.toString();
    }
}
