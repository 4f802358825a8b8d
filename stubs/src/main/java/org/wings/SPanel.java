// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the plain container.
package org.wings;

/** A container, laid out by an {@link SFlowLayout} unless another layout is given. */
public class SPanel extends SContainer {
    private static final long serialVersionUID = 1L;

    public SPanel() {
        super(new SFlowLayout());
    }

    public SPanel(SLayoutManager layout) {
        super(layout);
    }
}
