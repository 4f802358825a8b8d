/*
 * Helpers for walking and querying W3C DOM trees with Guava predicates and functions.
 * NodeListIterator adapts a NodeList to an Iterator, and nodeListIterable and childNodesIterable
 * wrap it so DOM children work in for-each loops. The filtering and leaf-finding methods recurse
 * over those iterables and collect matches into immutable lists in document order. Attribute
 * lookup tries the exact name first, then a case-insensitive scan. The constant predicates and
 * functions accept null and yield false or null for it.
 */
package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtil {

    public static final Predicate<Node> CDATA_PREDICATE = new Predicate<Node>() {
        @Override
        public boolean apply(Node input) {
            return input != null && input.getNodeType() == Node.CDATA_SECTION_NODE;
        }
    };

    public static final Function<Node, String> TEXT_CONTENT = new Function<Node, String>() {
        @Override
        public String apply(Node input) {
            return input != null ? input.getTextContent() : null;
        }
    };

    /**
     * A node counts as namespaced when its name contains a colon, as in a prefixed name like
     * xs:element. Unprefixed names never match, whatever their namespace.
     */
    public static final Predicate<Node> HAS_NAMESPACE = new Predicate<Node>() {
        @Override
        public boolean apply(Node input) {
            return input != null && StringUtils.contains(input.getNodeName(), ':');
        }
    };

    private static final class NodeListIterator extends UnmodifiableIterator<Node> {
        /**
         * Index of the next node to return. hasNext compares it with getLength on every call, so a
         * list that shrinks during iteration ends early.
         */
        private int _position;
        private final NodeList _nodes;

        public NodeListIterator(@Nonnull NodeList nodes) {
            _nodes = nodes;
            _position = 0;
        }
        @Override
        public boolean hasNext() {
            return _position < _nodes.getLength();
        }

        @Override
        public Node next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return _nodes.item(_position++);
        }

    }

    @Nonnull
    public static Iterable<Node> nodeListIterable(@Nullable final NodeList nodes) {
        // A null list yields an empty iterable instead of failing.
        if (nodes == null) {
            return ImmutableList.of();
        }
        return new Iterable<Node>() {
            @Override
            public Iterator<Node> iterator() {
                return new NodeListIterator(nodes);
            }
        };
    }

    @Nonnull
    public static Iterable<Node> childNodesIterable(@Nullable final Node node) {
        if (node == null) {
            return ImmutableList.of();
        }
        return new Iterable<Node>() {
            @Override
            public Iterator<Node> iterator() {
                // Children are fetched again for each new iterator, so every iteration sees the
                // node's current children.
                NodeList childs = node.getChildNodes();
                if (childs == null) {
                    return ImmutableSet.<Node> of().iterator();
                }
                return new NodeListIterator(childs);
            }
        };
    }

    /**
     * @param predicate
     *            the predicate used to filter nodes
     * @param traverseFoundNodes
     *            <code>true</code> if predicate should be applied to the childnodes of <i>filtered</i> childnodes again.
     */
    @Nonnull
    public static ImmutableList<Node> filterChildNodes(@Nonnull Iterable<? extends Node> nodes, @Nonnull Predicate<Node> predicate, boolean traverseFoundNodes) {
        // With traverseFoundNodes false, descent stops at each match. For example, with a
        // predicate matching ul elements over nested lists, only the outer ul is returned; with
        // true, the inner ul is returned as well.
        return filterChildNodes(nodes, predicate, traverseFoundNodes ? Predicates.<Node> alwaysTrue() : Predicates.not(predicate));
    }

    @Nonnull
    public static ImmutableList<Node> filterChildNodes(@Nonnull Iterable<? extends Node> nodes,
        @Nonnull Predicate<? super Node> addToResultPredicate,
        @Nonnull Predicate<? super Node> traverseChildPredicate) {
        ImmutableList.Builder<Node> builder = ImmutableList.builder();
        for (Node node : nodes) {
            filterChildNodes(builder, node, addToResultPredicate, traverseChildPredicate);
        }
        return builder.build();
    }

    /**
     * The node is tested before its children, so ancestors come before descendants in the result.
     * The nodes passed in are tested themselves, not only their children.
     */
    private static void filterChildNodes(@Nonnull ImmutableList.Builder<Node> builder,
        @Nonnull Node node,
        @Nonnull Predicate<? super Node> addToResultPredicate,
        @Nonnull Predicate<? super Node> traverseChildPredicate) {
        if (addToResultPredicate.apply(node)) {
            builder.add(node);
        }
        // The traversal test is independent of the add test, so a node can be skipped yet still
        // searched, or added yet not searched.
        if (traverseChildPredicate.apply(node)) {
            for (Node child : childNodesIterable(node)) {
                filterChildNodes(builder, child, addToResultPredicate, traverseChildPredicate);
            }
        }
    }

    @Nonnull
    public static ImmutableList<Node> findLeaves(@Nonnull Iterable<? extends Node> nodes, @Nonnull Predicate<? super Node> predicate) {
        ImmutableList.Builder<Node> builder = ImmutableList.builder();
        for (Node node : nodes) {
            findLeaves(builder, node, predicate);
        }
        return builder.build();
    }

    /**
     * Returns whether this node or any descendant was added, which tells each ancestor it is not a
     * leaf. For example, in <div><p><b/></p></div> with a predicate matching any element, only b
     * is added, because p and div both see leafFound true.
     */
    private static boolean findLeaves(@Nonnull ImmutableList.Builder<Node> builder, @Nonnull Node node, @Nonnull Predicate<? super Node> predicate) {
        boolean leafFound = false;
        for (Node child : childNodesIterable(node)) {
            leafFound |= findLeaves(builder, child, predicate);
        }
        // children are searched first; a node only counts as leaf if none of its descendants matched
        if (!leafFound && predicate.apply(node)) {
            builder.add(node);
            leafFound = true;
        }
        return leafFound;
    }

    /**
     * Matches element nodes only and tests their full getNodeName, so a prefixed name like
     * xs:element is tested with its prefix.
     */
    @Nonnull
    public static Predicate<Node> elementTagnamePredicate(@Nonnull final Predicate<String> predicate) {
        return new Predicate<Node>() {
            @Override
            public boolean apply(Node input) {
                return input != null && input.getNodeType() == Node.ELEMENT_NODE && predicate.apply(input.getNodeName());
            }
        };
    }

    @Nonnull
    public static Document createDocumentFromNode(@Nonnull Node node) {
        DocumentImpl doc = new DocumentImpl();
        // A deep importNode copies the node and its subtree into the new document and leaves the
        // source tree untouched. A node owned by another document cannot be appended directly.
        doc.appendChild(doc.importNode(node, true));
        return doc;
    }

    @CheckForNull
    public static String getAttributeValue(@Nonnull Node node, @Nonnull String attr) {
        Node resultNode = getAttribute(node, attr);
        return resultNode != null ? resultNode.getNodeValue() : null;
    }

    /**
     * Returns null for nodes without an attribute map, such as text nodes.
     */
    @CheckForNull
    public static Node getAttribute(@Nonnull Node node, @Nonnull final String attr) {
        NamedNodeMap attrMap = node.getAttributes();
        if (attrMap == null) {
            return null;
        }
        Node attrNode = attrMap.getNamedItem(attr);
        if (attrNode != null) {
            return attrNode;
        }
        // The fallback is a case-insensitive scan, so HREF still finds an href attribute. The
        // first match in map order wins.
        for (int i = 0; i < attrMap.getLength(); ++i) {
            Node n = attrMap.item(i);
            if (attr.equalsIgnoreCase(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Builds a mapping function for Guava transforms that yields null for a null node or an absent
     * attribute.
     */
    @Nonnull
    public static Function<Node, String> attributeFunction(@Nonnull final String attributeName) {
        return new Function<Node, String>() {
            @Override
            public String apply(Node input) {
                return input != null ? getAttributeValue(input,attributeName) : null;
            }
        };
    }
}
