/*
 * Immutable holder pairing a value with an integer depth and an optional child entity ID. The
 * static Guava function unwraps the value, so a collection of wrappers can be transformed into the
 * plain objects.
 */
package de.braretix.onx.container.business;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ObjectWithDepth<T> {

	private final T _object;
	private final int _depth;
	private final EntityId _childEntityId;

	public ObjectWithDepth(@Nonnull final T object, final int depth, @Nullable final EntityId childEntityId) {
		_object = object;
		_depth = depth;
		_childEntityId= childEntityId;
	}

	@Nonnull
	public T getObject() {
		return _object;
	}

	public int getDepth() {
		return _depth;
	}

	@CheckForNull
	public EntityId getChildEntityId() {
		return _childEntityId;
	}

	@Nonnull
	public static <T> Function<ObjectWithDepth<T>, T> getObjectFunction() {
		return new Function<ObjectWithDepth<T>, T>() {
			@Override
			public T apply(final ObjectWithDepth<T> input) {
				// A null wrapper yields null instead of throwing, even though getObject is
				// declared non-null.
				return input != null ? input.getObject() : null;
			}
		};
	}

}
