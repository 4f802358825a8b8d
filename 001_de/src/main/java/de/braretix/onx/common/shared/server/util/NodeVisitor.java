/*
 * Walks a DOM tree depth-first and lets a subclass stop the walk with a value or steer it. Each
 * node goes to one visit callback chosen by its node type, and the callback returns a Result. A
 * FinalResult ends the whole walk, and its value is what accept returns. A SkipResult carries two
 * flags: whether the children are walked, and whether visitElementEnd is called after them.
 * Attribute nodes only reach visitAttribute when accept is called on an Attr directly.
 */
package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class NodeVisitor<T, E extends Exception> {

	/**
	 * SkipResult holds no value of T, so these four shared instances serve every T through the
	 * unchecked casts further down.
	 */
	private static final Result<?> SKIP_CHILDREN = new SkipResult<>(true, false);

	private static final Result<?> VISIT_CHILDREN = new SkipResult<>(false, false);

	private static final Result<?> SKIP_ELEMENT_END = new SkipResult<>(false, true);

	private static final Result<?> SKIP_TO_NEXT_SIBLING = new SkipResult<>(true, true);

	public interface Result<T> {

		@Nonnull
		<R, E extends Exception> R accept(@Nonnull ResultVisitor<T, R, E> visitor) throws E;

	}

	static final class FinalResult<T> implements Result<T> {

		private final T _result;

		FinalResult(@Nonnull final T result) {
			_result = result;
		}

		@Override
		public <R, E extends Exception> R accept(ResultVisitor<T, R, E> visitor) throws E {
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
		public <R, E extends Exception> R accept(ResultVisitor<T, R, E> visitor) throws E {
			return visitor.skip(this);
		}

	}

	/**
	 * Double dispatch over the two Result kinds, so callers branch without instanceof checks.
	 */
	interface ResultVisitor<T, R, E extends Exception> {

		@Nonnull
		R finalResult(@Nonnull FinalResult<T> result) throws E;

		@Nonnull
		R skip(@Nonnull SkipResult<T> result) throws E;

	}

	@CheckForNull
	public final T accept(@Nonnull final Node node) throws E {
		// Returns null when no callback produced a final result anywhere in the tree.
		return resultToOptional(acceptNodeRecursive(node)).orNull();
	}

	@Nonnull
	private static <T> Optional<T> resultToOptional(@Nonnull final Result<T> r) {
		return r.accept(new ResultVisitor<T, Optional<T>, RuntimeException>() {

			@Override
			@Nonnull
			public Optional<T> finalResult(@Nonnull final FinalResult<T> result) {
				// Optional.of throws on null, so result() must be given a non-null value.
				return Optional.of(result._result);
			}

			@Override
			@Nonnull
			public Optional<T> skip(@Nonnull final SkipResult<T> result) {
				return Optional.absent();
			}

		});
	}

	// does not recurse into Attributes - to do that we will have to make
	// Attr a child of ELEMENT node
	@Nonnull
	private Result<T> acceptNodeRecursive(@Nonnull final Node node) throws E {
		return acceptSingleNode(node).accept(new ResultVisitor<T, Result<T>, E>() {

			@Override
			@Nonnull
			public Result<T> finalResult(@Nonnull final FinalResult<T> result) {
				return result;
			}

			@Override
			@Nonnull
			public Result<T> skip(@Nonnull final SkipResult<T> result) throws E {

				// Children are walked in order, and the first one whose subtree produces a final
				// result stops the loop, so later siblings and this element's end are never
				// visited.
				if (!result._skipChildren) {
					for (final Node child : DOMUtil.childNodesIterable(node)) {
						final Result<T> childResult = acceptNodeRecursive(child);
						if (resultToOptional(childResult).isPresent()) {
							return childResult;
						}
					}
				}
				// Only elements get an end callback, so a text node returning visitChildren()
				// simply passes its SkipResult upward. The end callback's Result is returned as
				// is, which lets it end the walk too.
				if (!result._skipElementEnd && (node.getNodeType() == Node.ELEMENT_NODE)) {
					return visitElementEnd((Element)node);
				}
				return result;
			}

		});
	}

	@Nonnull
	private Result<T> acceptSingleNode(@Nonnull final Node node) throws E {
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				return visitElementStart((Element)node);

			case Node.ATTRIBUTE_NODE:
				return visitAttribute((Attr)node);

			case Node.TEXT_NODE:
				return visitTextNode((Text)node);

			case Node.CDATA_SECTION_NODE:
				return visitCData((CDATASection)node);

			default:
				return visitUnknown(node);
		}
	}

	@Nonnull
	protected final Result<T> result(@Nonnull final T result) {
		return new FinalResult<>(result);
	}

	/**
	 * Children are skipped, but visitElementEnd is still called for an element.
	 */
	@Nonnull
	protected final Result<T> skipChildren() {
		return (Result<T>)SKIP_CHILDREN;
	}

	@Nonnull
	protected final Result<T> visitChildren() {
		return (Result<T>)VISIT_CHILDREN;
	}

	/**
	 * Children are walked, but visitElementEnd is not called.
	 */
	@Nonnull
	protected final Result<T> skipElementEnd() {
		return (Result<T>)SKIP_ELEMENT_END;
	}

	@Nonnull
	protected final Result<T> skipToNextSibling() {
		return (Result<T>)SKIP_TO_NEXT_SIBLING;
	}

	@Nonnull
	protected abstract Result<T> visitElementStart(@Nonnull Element element) throws E;

	@Nonnull
	protected abstract Result<T> visitElementEnd(@Nonnull Element element) throws E;

	@Nonnull
	protected abstract Result<T> visitAttribute(@Nonnull Attr attribute) throws E;

	@Nonnull
	protected abstract Result<T> visitTextNode(@Nonnull Text node) throws E;

	@Nonnull
	protected abstract Result<T> visitCData(@Nonnull CDATASection cData) throws E;

	@Nonnull
	protected abstract Result<T> visitUnknown(@Nonnull Node node) throws E;
}
