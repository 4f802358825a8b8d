// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a one-line text input.
package org.wings;

/** A one-line text input; columns set its width, max columns the length it takes (0: no limit). */
public class STextField extends STextComponent {
    private static final long serialVersionUID = 1L;

    private int _columns;
    private int _maxColumns;

    public STextField() {
        this(null);
    }

    public STextField(String text) {
        super(text);
    }

    public int getColumns() {
        return _columns;
    }

    public void setColumns(int columns) {
        _columns = columns;
    }

    public int getMaxColumns() {
        return _maxColumns;
    }

    public void setMaxColumns(int maxColumns) {
        _maxColumns = maxColumns;
    }

    @Override
    String normalizeInput(String submitted) {
        String line = submitted.replace("\r", "").replace("\n", "");
        return _maxColumns > 0 && line.length() > _maxColumns ? line.substring(0, _maxColumns) : line;
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<input type=\"text\" name=\"").text(getComponentId()).append("\" value=\"").text(getText()).append("\"");
        if (_columns > 0) {
            ctx.append(" size=\"").append(_columns).append("\"");
        }
        if (_maxColumns > 0) {
            ctx.append(" maxlength=\"").append(_maxColumns).append("\"");
        }
        if (!isEditable()) {
            ctx.append(" readonly");
        }
        if (!ctx.isEnabled()) {
            ctx.append(" disabled");
        }
        ctx.append(commonAttributes()).append(scriptAttributes()).append(">");
    }
}
