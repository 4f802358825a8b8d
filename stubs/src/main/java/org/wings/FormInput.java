// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a component that takes values from a submitted form.
package org.wings;

import java.util.Map;

/**
 * Takes the submitted form's values (first phase of a request, before any listener runs). One
 * that has listeners for these changes also is an {@link InputChangeSource}.
 */
interface FormInput {
    void applyInput(Map<String, String[]> parameters);
}
