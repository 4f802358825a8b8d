// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): components in one row or one column.
package org.wings;

/** Puts the components in a row ({@link #HORIZONTAL}) or a column ({@link #VERTICAL}). */
public class SBoxLayout extends SLayoutManager {
    private static final long serialVersionUID = 1L;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int _orientation;
    private int _hgap = -1;
    private int _vgap = -1;

    public SBoxLayout(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL: " + orientation);
        }
        _orientation = orientation;
    }

    public int getOrientation() {
        return _orientation;
    }

    public int getHgap() {
        return _hgap;
    }

    public void setHgap(int hgap) {
        _hgap = hgap;
    }

    public int getVgap() {
        return _vgap;
    }

    public void setVgap(int vgap) {
        _vgap = vgap;
    }

    @Override
    void write(RenderContext ctx, SContainer container) {
        ctx.append("<table").append(spacingAttribute(_hgap, _vgap)).append(">");
        if (_orientation == HORIZONTAL) {
            ctx.append("<tr>");
        }
        for (SComponent component : container.getShownComponents()) {
            ctx.append(_orientation == HORIZONTAL ? "<td>" : "<tr><td>");
            component.render(ctx);
            ctx.append(_orientation == HORIZONTAL ? "</td>" : "</td></tr>");
        }
        if (_orientation == HORIZONTAL) {
            ctx.append("</tr>");
        }
        ctx.append("</table>");
    }
}
