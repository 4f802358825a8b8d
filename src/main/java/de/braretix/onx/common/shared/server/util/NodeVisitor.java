/*
 * Walks a DOM subtree depth-first, dispatching each node by its type to an abstract visit method
 * whose Result decides what happens next. A FinalResult stops the walk at once and its value
 * becomes the return of accept. A SkipResult carries two flags: whether to descend into the node's
 * children and whether to call visitElementEnd after them. Subclasses create results only through
 * result and the four shared skip instances below.
 */
package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Optional;

import org.jspecify.annotations.Nullable;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Visitor for DOM Nodes. Call {@linkplain NodeVisitor#accept(Node)} to visit a node.
 */
public abstract class NodeVisitor<T, E extends Exception> {

    /**
     * Constructor arguments are (skipChildren, skipElementEnd); these shared instances hold no
     * value of T, so the unchecked casts in the accessors below cannot produce a value of the
     * wrong type.
     */
    private static final Result<?> SKIP_CHILDREN = new SkipResult<Object>(true, false);

    private static final Result<?> VISIT_CHILDREN = new SkipResult<Object>(false, false);

    private static final Result<?> SKIP_ELEMENT_END = new SkipResult<Object>(false, true);

    private static final Result<?> SKIP_TO_NEXT_SIBLING = new SkipResult<Object>(true, true);

    /**
     * Yields the value of the first FinalResult reached anywhere in the walk, or null when every
     * visit returned a skip result.
     */
    public final @Nullable T accept(final Node node) throws E {
        return resultToOptional(acceptNodeRecursive(node)).orNull();
    }

    /**
     * Present only for a FinalResult, which is how callers tell "stop here" from "continue".
     */
    private static <T> Optional<T> resultToOptional(final Result<T> r) {
        return r.accept(new ResultVisitor<T, Optional<T>, RuntimeException>() {
            @Override
            public Optional<T> finalResult(final FinalResult<T> result) {
                return Optional.of(result._result);
            }

            @Override
            public Optional<T> skip(final SkipResult<T> result) {
                return Optional.absent();
            }
        });
    }

    /**
     * For an element with default flags the order is: start, each child in order, then end. A
     * child's FinalResult is returned immediately, so later siblings and this element's
     * visitElementEnd are not called. When visitElementEnd runs, its result replaces the node's
     * own skip result.
     */
    private Result<T> acceptNodeRecursive(final Node node) throws E {
        return acceptSingleNode(node).accept(new ResultVisitor<T, Result<T>, E>() {
            @Override
            public Result<T> finalResult(final FinalResult<T> result) {
                return result;
            }

            @Override
            public Result<T> skip(final SkipResult<T> result) throws E {
                if (!result._skipChildren) {
                    for (final Node child : DOMUtil.childNodesIterable(node)) {
                        final Result<T> childResult = acceptNodeRecursive(child);
                        if (resultToOptional(childResult).isPresent()) {
                            return childResult;
                        }
                    }
                }
                // The end callback exists only for elements; for text, CDATA and other nodes the
                // skipElementEnd flag has no effect.
                if (!result._skipElementEnd && node.getNodeType() == Node.ELEMENT_NODE) {
                    return visitElementEnd((Element) node);
                }
                return result;
            }
        });
    }

    private Result<T> acceptSingleNode(final Node node) throws E {
        switch (node.getNodeType()) {
        // DOM child lists do not contain attribute nodes, so this case is reached only when accept
        // is given an Attr directly.
        case Node.ATTRIBUTE_NODE:
            return visitAttribute((Attr) node);
        case Node.CDATA_SECTION_NODE:
            return visitCData((CDATASection) node);
        case Node.ELEMENT_NODE:
            return visitElementStart((Element) node);
        case Node.TEXT_NODE:
            return visitTextNode((Text) node);
        default:
            return visitUnknown(node);
        }
    }

    interface ResultVisitor<T, R, E extends Exception> {
        R finalResult(FinalResult<T> result) throws E;

        R skip(SkipResult<T> result) throws E;
    }

    public interface Result<T> {
        <R, E extends Exception> R accept(ResultVisitor<T, R, E> visitor) throws E;
    }

    static final class FinalResult<T> implements Result<T> {
        private final T _result;

        FinalResult(final T result) {
            _result = result;
        }

        @Override
        public <R, E extends Exception> R accept(final ResultVisitor<T, R, E> visitor) throws E {
            return visitor.finalResult(this);
        }
    }

    static final class SkipResult<T> implements Result<T> {
        private final boolean _skipChildren;
        private final boolean _skipElementEnd;

        SkipResult(final boolean skipChildren, final boolean skipElementEnd) {
            _skipChildren = skipChildren;
            _skipElementEnd = skipElementEnd;
        }

        @Override
        public <R, E extends Exception> R accept(final ResultVisitor<T, R, E> visitor) throws E {
            return visitor.skip(this);
        }
    }

    /**
     * The result of visiting a node.
     */
    protected final Result<T> result(final T result) {
        return new FinalResult<T>(result);
    }

    /**
     * If a node of type Element is visited because it is a child of the visited node (including the visited node), its
     * children should be skipped.
     */
    protected final Result<T> skipChildren() {
        // Children are skipped but the end flag is false, so visitElementEnd is still called for
        // an element.
        return (Result<T>) SKIP_CHILDREN;
    }

    /**
     * Visit children of the visited node.
     */
    @SuppressWarnings("unused")
    protected final Result<T> visitChildren() {
        return (Result<T>) VISIT_CHILDREN;
    }

    /**
     * If an Element is the visited node, visit its children but skip visiting its element end.
     *
     */
    @SuppressWarnings("unused")
    protected final Result<T> skipElementEnd() {
        return (Result<T>) SKIP_ELEMENT_END;
    }

    /**
     * If an Element is the visited node, skip visiting its children and its element end node.
     *
     */
    protected final Result<T> skipToNextSibling() {
        return (Result<T>) SKIP_TO_NEXT_SIBLING;
    }

    protected abstract Result<T> visitElementStart(Element elem) throws E;

    protected abstract Result<T> visitElementEnd(Element elem) throws E;

    protected abstract Result<T> visitAttribute(Attr attribute) throws E;

    protected abstract Result<T> visitTextNode(Text text) throws E;

    protected abstract Result<T> visitCData(CDATASection cdata) throws E;

    protected abstract Result<T> visitUnknown(Node node) throws E;
}
