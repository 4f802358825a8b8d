package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper for long to get some type safety.
 *
 */
public abstract class LongId implements Id {

	public static final Function<LongId, Long> TO_LONG = new NullPermeableFunction<LongId, Long>() {
		@Override
		protected Long applySafe(final LongId input) {
			return input.idAsLongValue();
		}
	};

	public static final Function<LongId, String> TO_STRING = Functions.compose(Functions.toStringFunction(), TO_LONG);

	private static final long serialVersionUID = 1L;

	private long _id;

	/**
	 * Dummy Constructor used as needed by serialization. If you want to use this constructor somewhere else, please
	 * don't! use the other one.
	 */
	@Deprecated
	public LongId() {
	}

	public LongId(final long id) {
		this._id = id;
	}

	public final long getId() {
		return _id;
	}

	@Nonnull
	public final Long idAsLongValue() {
		return _id;
	}

	@Override
	public final boolean equals(final Object obj) {
		// Requires the exact same runtime class, so two different subclasses holding the same
		// number are never equal.
		return this == obj
				|| (obj != null && getClass().equals(obj.getClass()) && _id == ((LongId) obj)._id);
	}

	@Override
	public final int hashCode() {
		// Adding the class name hash keeps hashCode in line with equals, which also tells
		// subclasses apart.
		return (int) (_id ^ (_id >>> 32)) + getClass().getName().hashCode();
	}

	@Override
	public String toString() {
		return Long.toString(_id);
	}

	@CheckForNull
	public static Long value(@Nullable final LongId id) {
		return id != null ? id.idAsLongValue() : null;
	}
}
