// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a one-line password input.
package org.wings;

/** A one-line text input whose text the page neither shows nor sends back. */
public class SPasswordField extends STextField {
    private static final long serialVersionUID = 1L;

    @Override
    void write(RenderContext ctx) {
        ctx.append("<input type=\"password\" name=\"").text(getComponentId()).append("\" value=\"\"");
        ctx.append(commonAttributes()).append(scriptAttributes()).append(">");
    }
}
