// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the base of all components, rendered as HTML.
package org.wings;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingConstants;

import org.wings.border.SBorder;
import org.wings.script.JavaScriptListener;
import org.wings.style.CSSProperty;

/**
 * A component of a page. Its font, border, background, tool tip, horizontal alignment and CSS
 * attributes go out as the inline style of its outer element. A disabled component disables all
 * it contains when rendered; an invisible one is not rendered at all.
 */
public abstract class SComponent implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Selector of the component's outer element, for {@link #setAttribute}. */
    public static final String SELECTOR_ALL = "all";

    private static final AtomicLong IDS = new AtomicLong();

    private final String _componentId = "c" + IDS.incrementAndGet();
    private boolean _enabled = true;
    private boolean _visible = true;
    private SFont _font;
    private SBorder _border;
    private Color _background;
    private String _toolTipText;
    private int _horizontalAlignment = -1;
    private final Map<CSSProperty, String> _attributes = new LinkedHashMap<>();
    private final List<JavaScriptListener> _scriptListeners = new ArrayList<>();

    /** The name of the component in forms and events, unique in the JVM. */
    final String getComponentId() {
        return _componentId;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public SFont getFont() {
        return _font;
    }

    public void setFont(SFont font) {
        _font = font;
    }

    public SBorder getBorder() {
        return _border;
    }

    public void setBorder(SBorder border) {
        _border = border;
    }

    public Color getBackground() {
        return _background;
    }

    public void setBackground(Color background) {
        _background = background;
    }

    public String getToolTipText() {
        return _toolTipText;
    }

    public void setToolTipText(String toolTipText) {
        _toolTipText = toolTipText;
    }

    public int getHorizontalAlignment() {
        return _horizontalAlignment;
    }

    /**
     * Takes the {@link SwingConstants} values LEFT, CENTER, RIGHT, LEADING, TRAILING; any other
     * value leaves the alignment to the browser.
     */
    public void setHorizontalAlignment(int alignment) {
        _horizontalAlignment = alignment;
    }

    /**
     * Sets a CSS property of the component's outer element (the only selector there is); null
     * removes it.
     */
    public void setAttribute(String selector, CSSProperty property, String value) {
        if (!SELECTOR_ALL.equals(selector)) {
            throw new IllegalArgumentException("unknown selector " + selector);
        }
        if (value == null) {
            _attributes.remove(property);
        } else {
            _attributes.put(property, value);
        }
    }

    public String getAttribute(String selector, CSSProperty property) {
        return SELECTOR_ALL.equals(selector) ? _attributes.get(property) : null;
    }

    /** The script goes out as an event attribute of the component's form element. */
    public void addScriptListener(JavaScriptListener listener) {
        _scriptListeners.add(listener);
    }

    public void removeScriptListener(JavaScriptListener listener) {
        _scriptListeners.remove(listener);
    }

    /**
     * Renders the component (nothing if invisible). Within it, the context is enabled only if it
     * was and the component is; enabled components that take input are registered for the next
     * request.
     */
    final void render(RenderContext ctx) {
        if (!_visible) {
            return;
        }
        boolean outer = ctx.isEnabled();
        ctx.setEnabled(outer && _enabled);
        try {
            if (ctx.isEnabled() && (this instanceof FormInput || this instanceof EventTarget)) {
                ctx.register(this);
            }
            write(ctx);
        } finally {
            ctx.setEnabled(outer);
        }
    }

    /** Writes the component's HTML; called by {@link #render} only for visible components. */
    abstract void write(RenderContext ctx);

    /** The title and style attributes of the outer element, each with a leading blank. */
    final String commonAttributes() {
        StringBuilder b = new StringBuilder();
        if (_toolTipText != null) {
            // a tool tip given as "<html>" markup shows as its plain text
            String tip = _toolTipText.regionMatches(true, 0, "<html>", 0, 6)
                    ? stripTags(_toolTipText.replaceAll("(?i)<br\\s*/?>", "\n"))
                    : _toolTipText;
            b.append(" title=\"").append(RenderContext.escape(tip)).append('"');
        }
        String style = style();
        if (!style.isEmpty()) {
            b.append(" style=\"").append(RenderContext.escape(style)).append('"');
        }
        return b.toString();
    }

    private String style() {
        StringBuilder s = new StringBuilder();
        if (_font != null) {
            s.append(_font.toCss());
        }
        if (_border != null) {
            s.append("border:").append(_border.getCssBorder()).append(';');
        }
        if (_background != null) {
            s.append("background-color:").append(toCssColor(_background)).append(';');
        }
        String align = switch (_horizontalAlignment) {
            case SwingConstants.LEFT, SwingConstants.LEADING -> "left";
            case SwingConstants.CENTER -> "center";
            case SwingConstants.RIGHT, SwingConstants.TRAILING -> "right";
            default -> null;
        };
        if (align != null) {
            s.append("text-align:").append(align).append(';');
        }
        for (Map.Entry<CSSProperty, String> attribute : _attributes.entrySet()) {
            s.append(attribute.getKey().getName()).append(':').append(attribute.getValue()).append(';');
        }
        return s.toString();
    }

    /** The event attributes of the script listeners, each with a leading blank. */
    final String scriptAttributes() {
        StringBuilder b = new StringBuilder();
        for (JavaScriptListener listener : _scriptListeners) {
            b.append(' ').append(listener.getEvent()).append("=\"").append(RenderContext.escape(listener.getCode())).append('"');
        }
        return b.toString();
    }

    static String toCssColor(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** The component as plain text (its rendering without tags), e.g. for an option of a list. */
    String toPlainText() {
        RenderContext scratch = new RenderContext(0);
        render(scratch);
        return stripTags(scratch.toString());
    }

    static String stripTags(String html) {
        return html.replaceAll("<[^>]*>", "")
                   .replace("&lt;", "<")
                   .replace("&gt;", ">")
                   .replace("&quot;", "\"")
                   .replace("&#39;", "'")
                   .replace("&nbsp;", " ")
                   .replace("&amp;", "&");
    }

    static String firstValue(Map<String, String[]> parameters, String name) {
        String[] values = parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }
}
