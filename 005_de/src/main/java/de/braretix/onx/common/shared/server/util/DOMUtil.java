/*
 * Provides Iterable views over DOM node lists and child nodes, and depth-first searches built on
 * them. nodeListIterable and childNodesIterable wrap a NodeList in NodeListIterator, which reads
 * the list by index. filterChildNodes and findLeaves walk the tree recursively through
 * childNodesIterable and collect matches into an ImmutableList in document order. getAttribute
 * looks an attribute up by exact name and falls back to a case-insensitive scan.
 */
package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jspecify.annotations.Nullable;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtil {
    /**
     * Reads the list by index and calls getLength on every hasNext, so the bound is the list
     * length at each step; each instance starts at position 0 and cannot be reset.
     */
    private static final class NodeListIterator extends UnmodifiableIterator<Node> {
        private int _position = 0;
        private final NodeList _nodes;

        public NodeListIterator(final NodeList nodes) {
            _nodes = nodes;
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

    /**
     * A null list yields an empty list; otherwise every iterator() call creates a fresh
     * NodeListIterator, so the result can be iterated more than once.
     */
    public static Iterable<Node> nodeListIterable(final @Nullable NodeList nodes) {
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

    /**
     * getChildNodes is called inside iterator(), so each iteration sees the node's children as
     * they are at that moment; a null child list gives an empty iterator.
     */
    public static Iterable<Node> childNodesIterable(final @Nullable Node node) {
        if (node == null) {
            return ImmutableList.of();
        }
        return new Iterable<Node>() {
            @Override
            public Iterator<Node> iterator() {
                final NodeList childs = node.getChildNodes();
                if (childs == null) {
                    return ImmutableSet.<Node>of().iterator();
                }
                return new NodeListIterator(childs);
            }
        };
    }

    /**
     * With traverseFoundNodes false the walk stops descending at a matching node, so for nested
     * matching elements div > div only the outer div is returned; with true both are returned.
     */
    public static ImmutableList<Node> filterChildNodes(final Iterable<? extends Node> nodes,
            final Predicate<Node> predicate, final boolean traverseFoundNodes) {
        return filterChildNodes(nodes, predicate, traverseFoundNodes ? Predicates.<Node>alwaysTrue() : Predicates.not(
                predicate));
    }

    /**
     * Each node in nodes is itself tested, not only its descendants, and results are added in
     * pre-order.
     */
    public static ImmutableList<Node> filterChildNodes(final Iterable<? extends Node> nodes,
            final Predicate<? super Node> addToResultPredicate,
            final Predicate<? super Node> traverseChildPredicate) {
        final ImmutableList.Builder<Node> builder = ImmutableList.builder();
        for (final Node node : nodes) {
            filterChildNodes(builder, node, addToResultPredicate, traverseChildPredicate);
        }
        return builder.build();
    }

    /**
     * Adding and descending are decided by separate predicates, so a node can be descended into
     * without being added, or added without its subtree being walked.
     */
    private static void filterChildNodes(final ImmutableList.Builder<Node> builder, final Node node,
            final Predicate<? super Node> addToResultPredicate,
            final Predicate<? super Node> traverseChildPredicate) {
        if (addToResultPredicate.apply(node)) {
            builder.add(node);
        }
        if (traverseChildPredicate.apply(node)) {
            for (final Node child : childNodesIterable(node)) {
                filterChildNodes(builder, child, addToResultPredicate, traverseChildPredicate);
            }
        }
    }

    /**
     * Returns the matching nodes that have no matching descendant, searching each given node's
     * whole subtree.
     */
    public static ImmutableList<Node> findLeaves(final Iterable<? extends Node> nodes,
            final Predicate<? super Node> predicate) {
        final ImmutableList.Builder<Node> builder = ImmutableList.builder();
        for (final Node node : nodes) {
            findLeaves(builder, node, predicate);
        }
        return builder.build();
    }

    /**
     * Children are searched before the node itself; returns true if this node or any descendant
     * was added. For a > b > c where a and b match and c does not, c returns false, b is added and
     * returns true, so a is not added.
     */
    private static boolean findLeaves(final ImmutableList.Builder<Node> builder, final Node node,
            final Predicate<? super Node> predicate) {
        boolean leafFound = false;
        for (final Node child : childNodesIterable(node)) {
            // The non-short-circuit |= keeps searching the remaining child subtrees after one of
            // them has found a leaf.
            leafFound |= findLeaves(builder, child, predicate);
        }

        if (!leafFound && predicate.apply(node)) {
            builder.add(node);
            return true;
        }
        return leafFound;
    }

    /**
     * Only element nodes can match, by testing getNodeName with the string predicate; a null input
     * gives false.
     */
    public static Predicate<Node> elementTagnamePredicate(final Predicate<String> predicate) {
        return new Predicate<Node>() {
            @Override
            public boolean apply(final @Nullable Node input) {
                return input != null && input.getNodeType() == Node.ELEMENT_NODE && predicate.apply(input.getNodeName());
            }
        };
    }

    /**
     * Null when neither the exact nor the case-insensitive lookup finds the attribute.
     */
    public static @Nullable String getAttributeValue(final Node node, final String attr) {
        final Node resultNode = getAttribute(node, attr);
        return resultNode != null ? resultNode.getNodeValue() : null;
    }

    public static @Nullable Node getAttribute(final Node node, final String attr) {
        // we even allow non-elements, because we want to be able to check attributes of "document"
        final NamedNodeMap attrMap = node.getAttributes();
        // DOM returns no attribute map for node types that cannot carry attributes; such nodes
        // simply have no attribute.
        if (attrMap == null) {
            return null;
        }
        // The exact lookup runs first; the scan below runs only if it fails, and the first
        // attribute whose name matches ignoring case wins.
        final Node attrNode = attrMap.getNamedItem(attr);
        if (attrNode != null) {
            return attrNode;
        }
        // try case-insensitive find
        for (int i = 0; i < attrMap.getLength(); i++) {
            final Node n = attrMap.item(i);
            // Node.getNodeName ist defined as being case sensitive
            // even though we are dealing with HTML documents
            // this is usually not a knowledge a user has
            // so we actually call it case insensitive
            if (attr.equalsIgnoreCase(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }
}
