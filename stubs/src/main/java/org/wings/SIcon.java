// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): an image shown by labels and buttons.
package org.wings;

import java.io.Serializable;

/** An image, addressed by a URL relative to the page. */
public interface SIcon extends Serializable {
    String getURL();
}
