// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a multi-line text input.
package org.wings;

/** A multi-line text input of the given rows and columns (0: browser default). */
public class STextArea extends STextComponent {
    private static final long serialVersionUID = 1L;

    private int _rows;
    private int _columns;

    public STextArea() {
        this(null);
    }

    public STextArea(String text) {
        super(text);
    }

    public STextArea(int rows, int columns) {
        super(null);
        _rows = rows;
        _columns = columns;
    }

    public int getRows() {
        return _rows;
    }

    public void setRows(int rows) {
        _rows = rows;
    }

    public int getColumns() {
        return _columns;
    }

    public void setColumns(int columns) {
        _columns = columns;
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<textarea name=\"").text(getComponentId()).append("\"");
        if (_rows > 0) {
            ctx.append(" rows=\"").append(_rows).append("\"");
        }
        if (_columns > 0) {
            ctx.append(" cols=\"").append(_columns).append("\"");
        }
        if (!isEditable()) {
            ctx.append(" readonly");
        }
        if (!ctx.isEnabled()) {
            ctx.append(" disabled");
        }
        // a leading line break right after the tag would be dropped by the browser
        ctx.append(commonAttributes()).append(scriptAttributes()).append(">\n").text(getText()).append("</textarea>");
    }
}
