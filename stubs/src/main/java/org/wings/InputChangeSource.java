// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a form input whose listeners hear of the changes a submit made.
package org.wings;

/**
 * Fires the listeners for what the last {@link FormInput#applyInput} changed (second phase of a
 * request, once every input has its value).
 */
interface InputChangeSource {
    void fireInputChanges();
}
