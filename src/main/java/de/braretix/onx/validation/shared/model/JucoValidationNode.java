/*
 * Holds one serializable step of a validation property path: an optional name, a key stored as
 * text, an optional index, and whether the step sits inside an iterable. toString renders the step
 * for display, and equality and hashing compare all four fields.
 */
package de.braretix.onx.validation.shared.model;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stripped down isomorph version of the {@link javax.validation.Path.Node}
 *
 */
public class JucoValidationNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;

    private Integer _index;

    private String _key;

    private boolean _isInIterable;

    /**
     * Required by GWT
     */
    @Deprecated
    public JucoValidationNode() {
        // required by GWT
    }

    public JucoValidationNode(@Nullable final String name, @Nullable final Object key, @Nullable final Integer index, final boolean isInIterable) {
        _name = name;
        _index = index;
        // The key is kept only in its toString form, so keys of different types that print the
        // same text make equal nodes.
        _key = key != null ? key.toString() : null;
        _isInIterable = isInIterable;
    }

    @CheckForNull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public Integer getIndex() {
        return _index;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (_name != null) {
            sb.append(_name);
        }
        // Brackets appear only for in-iterable nodes, and the key wins over the index. For
        // example, name "items" with no key and index 2 gives "items[2]", and with neither key nor
        // index it gives "items[]".
        if (_isInIterable) {
            sb.append('[');
            if (_key != null) {
                sb.append(_key);
            } else if (_index != null) {
                sb.append(_index);
            }
            sb.append(']');
        }

        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof JucoValidationNode && Arrays.equals(getHashObjects(), ((JucoValidationNode) obj).getHashObjects()));
    }

    @Nonnull
    private Object[] getHashObjects() {
        return new Object[] {
                _name,
                _isInIterable,
                _key,
                _index,
        };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }
}
