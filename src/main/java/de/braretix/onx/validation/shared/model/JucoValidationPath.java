/*
 * Wraps an immutable list of validation nodes so that a path can be iterated, compared and
 * printed. toString joins the node strings with dots, so nodes "order" and "items[2]" give
 * "order.items[2]". Equality and hashing delegate to the node list, so order matters.
 */
package de.braretix.onx.validation.shared.model;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Wrapper around the list of validation nodes.
 *
 */
public class JucoValidationPath implements Iterable<JucoValidationNode>, Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableList<JucoValidationNode> _nodes;

    /**
     * Required by GWT
     */
    @Deprecated
    public JucoValidationPath() {
        // required by GWT
    }

    public JucoValidationPath(@Nonnull final ImmutableList<JucoValidationNode> nodes) {
        _nodes = nodes;
    }

    @Override
    public Iterator<JucoValidationNode> iterator() {
        // The iterator comes straight from the immutable list, so callers cannot remove nodes
        // through it.
        return _nodes.iterator();
    }

    @Override
    public String toString() {
        return Joiner.on('.').join(_nodes);
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof JucoValidationPath && Objects.equal(_nodes, ((JucoValidationPath) obj)._nodes));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_nodes);
    }
}
