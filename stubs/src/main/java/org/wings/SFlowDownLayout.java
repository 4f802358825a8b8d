// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): components one below the other.
package org.wings;

/** Puts each component on a line of its own. */
public class SFlowDownLayout extends SLayoutManager {
    private static final long serialVersionUID = 1L;

    @Override
    void write(RenderContext ctx, SContainer container) {
        for (SComponent component : container.getShownComponents()) {
            ctx.append("<div>");
            component.render(ctx);
            ctx.append("</div>");
        }
    }
}
