// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): arranges the components of a container in HTML.
package org.wings;

import java.io.Serializable;

/** Writes the shown components of a container, arranged. */
public abstract class SLayoutManager implements Serializable {
    private static final long serialVersionUID = 1L;

    abstract void write(RenderContext ctx, SContainer container);

    /** The style attribute for the gaps between table cells, or "" if none is set. */
    static String spacingAttribute(int hgap, int vgap) {
        if (hgap < 0 && vgap < 0) {
            return "";
        }
        return " style=\"border-spacing:" + Math.max(hgap, 0) + "px " + Math.max(vgap, 0) + "px\"";
    }
}
