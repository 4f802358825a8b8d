// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a component that is the target of a click (submit button or link).
package org.wings;

/**
 * Receives the event of the clicked button or link; the argument is what follows the component's
 * name and a colon in the event value, or null.
 */
interface EventTarget {
    void fireEvent(String argument);
}
