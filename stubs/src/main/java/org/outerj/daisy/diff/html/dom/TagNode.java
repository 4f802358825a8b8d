// Stand-in for the DaisyDiff HTML diff library (not served by Maven Central): one element of the
// tree that DomTreeBuilder builds.
package org.outerj.daisy.diff.html.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An element with its attributes and children; a child is either a {@link TagNode} or the
 * {@link String} of a text node. The root of a tree has no name and stands for the document.
 */
public final class TagNode {

    private final @Nullable TagNode _parent;
    private final String _qName;
    private final Attributes _attributes;
    private final List<Object> _children = new ArrayList<>();

    TagNode(@Nullable final TagNode parent, final String qName, final Attributes attributes) {
        _parent = parent;
        _qName = qName;
        _attributes = new AttributesImpl(attributes);
    }

    public @Nullable TagNode getParent() {
        return _parent;
    }

    public String getQName() {
        return _qName;
    }

    public Attributes getAttributes() {
        return _attributes;
    }

    public List<Object> getChildren() {
        return Collections.unmodifiableList(_children);
    }

    void addChild(final TagNode child) {
        _children.add(child);
    }

    /** Appends text, joining it with a text node that directly precedes it. */
    void addText(final String text) {
        final int last = _children.size() - 1;
        if (last >= 0 && _children.get(last) instanceof String previous) {
            _children.set(last, previous + text);
        } else {
            _children.add(text);
        }
    }

    /** Name and attributes in document order, e.g. {@code img src="a.png" alt="A"}. */
    public String describe() {
        final StringBuilder result = new StringBuilder(_qName);
        for (int i = 0; i < _attributes.getLength(); i++) {
            result.append(' ').append(_attributes.getQName(i)).append("=\"").append(_attributes.getValue(i)).append('"');
        }
        return result.toString();
    }
}
