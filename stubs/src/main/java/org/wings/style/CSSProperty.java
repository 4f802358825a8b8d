// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the name of a CSS property.
package org.wings.style;

import java.io.Serializable;

/** A CSS property name, e.g. {@link #WIDTH}. */
public final class CSSProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final CSSProperty WIDTH = new CSSProperty("width");

    private final String _name;

    public CSSProperty(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSSProperty other && other._name.equals(_name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public String toString() {
        return _name;
    }
}
