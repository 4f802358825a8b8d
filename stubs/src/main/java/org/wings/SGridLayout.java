// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): components in a grid.
package org.wings;

/** Fills a table of the given number of columns row by row. */
public class SGridLayout extends SLayoutManager {
    private static final long serialVersionUID = 1L;

    private final int _columns;

    public SGridLayout(int columns) {
        if (columns < 1) {
            throw new IllegalArgumentException("columns must be at least 1: " + columns);
        }
        _columns = columns;
    }

    public int getColumns() {
        return _columns;
    }

    @Override
    void write(RenderContext ctx, SContainer container) {
        ctx.append("<table>");
        int column = 0;
        for (SComponent component : container.getShownComponents()) {
            if (column == 0) {
                ctx.append("<tr>");
            }
            ctx.append("<td>");
            component.render(ctx);
            ctx.append("</td>");
            column++;
            if (column == _columns) {
                ctx.append("</tr>");
                column = 0;
            }
        }
        if (column != 0) {
            ctx.append("</tr>");
        }
        ctx.append("</table>");
    }
}
