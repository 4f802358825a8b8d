// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the border of a component.
package org.wings.border;

import java.io.Serializable;

/** A border, drawn with CSS. */
public interface SBorder extends Serializable {
    /** The value of the CSS "border" property, e.g. "2px solid #ff0000". */
    String getCssBorder();
}
