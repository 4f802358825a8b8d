// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a text with an optional icon.
package org.wings;

/**
 * Shows an icon and a text. A text starting with "&lt;html&gt;" is markup and shown as such;
 * any other text is escaped.
 */
public class SLabel extends SComponent {
    private static final long serialVersionUID = 1L;

    private String _text;
    private SIcon _icon;

    public SLabel() {
        this(null);
    }

    public SLabel(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public SIcon getIcon() {
        return _icon;
    }

    public void setIcon(SIcon icon) {
        _icon = icon;
    }

    @Override
    void write(RenderContext ctx) {
        // an aligned label takes the full width so that its text alignment shows
        String element = getHorizontalAlignment() >= 0 ? "div" : "span";
        ctx.append("<").append(element).append(commonAttributes()).append(">");
        if (_icon != null) {
            ctx.append("<img src=\"").text(_icon.getURL()).append("\" alt=\"\"> ");
        }
        ctx.labelText(_text);
        ctx.append("</").append(element).append(">");
    }
}
