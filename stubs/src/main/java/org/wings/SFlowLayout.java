// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): components side by side.
package org.wings;

import javax.swing.SwingConstants;

/**
 * Puts the components in one row. The alignment ({@link SwingConstants} LEFT, CENTER, RIGHT)
 * places the row; the gaps are in pixels.
 */
public class SFlowLayout extends SLayoutManager {
    private static final long serialVersionUID = 1L;

    private final int _alignment;
    private final int _hgap;
    private final int _vgap;

    public SFlowLayout() {
        this(SwingConstants.LEFT);
    }

    public SFlowLayout(int alignment) {
        this(alignment, -1, -1);
    }

    public SFlowLayout(int alignment, int hgap, int vgap) {
        _alignment = alignment;
        _hgap = hgap;
        _vgap = vgap;
    }

    public int getAlignment() {
        return _alignment;
    }

    @Override
    void write(RenderContext ctx, SContainer container) {
        String spacing = spacingAttribute(_hgap, _vgap);
        String margin = switch (_alignment) {
            case SwingConstants.CENTER -> "margin-left:auto;margin-right:auto;";
            case SwingConstants.RIGHT, SwingConstants.TRAILING -> "margin-left:auto;";
            default -> "";
        };
        if (!margin.isEmpty()) {
            spacing = spacing.isEmpty() ? " style=\"" + margin + "\"" : spacing.substring(0, spacing.length() - 1) + ";" + margin + "\"";
        }
        ctx.append("<table").append(spacing).append("><tr>");
        for (SComponent component : container.getShownComponents()) {
            ctx.append("<td>");
            component.render(ctx);
            ctx.append("</td>");
        }
        ctx.append("</tr></table>");
    }
}
