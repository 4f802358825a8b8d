// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a push button.
package org.wings;

/** A button that fires its action listeners when clicked. */
public class SButton extends SAbstractButton {
    private static final long serialVersionUID = 1L;

    public SButton() {
        super(null);
    }

    public SButton(String text) {
        super(text);
    }
}
