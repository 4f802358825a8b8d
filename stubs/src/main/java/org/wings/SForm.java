// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a container whose inputs are submitted together.
package org.wings;

/**
 * A form container. The whole page is one HTML form (see {@link SFrame}), since HTML forms do not
 * nest, so an SForm renders as a block inside it; its inputs are submitted with the page.
 */
public class SForm extends SContainer {
    private static final long serialVersionUID = 1L;

    public SForm() {
        super(new SFlowLayout());
    }

    public SForm(SLayoutManager layout) {
        super(layout);
    }
}
