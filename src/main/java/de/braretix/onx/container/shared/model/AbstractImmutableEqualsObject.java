package de.braretix.onx.container.shared.model;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Base class for immutable value objects. A subclass hands all the values that make up its identity to the
 * constructor; equals and hashCode are then computed from those values (in the given order) and the exact runtime
 * class, so instances of two different subclasses are never equal. Arrays among the values are compared by content.
 */
public abstract class AbstractImmutableEqualsObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object[] _equalsValues;

	protected AbstractImmutableEqualsObject(@Nullable final Object... equalsValues) {
		// Copied, so a later change of the caller's array does not change equality.
		_equalsValues = equalsValues != null ? Arrays.copyOf(equalsValues, equalsValues.length) : new Object[] { null };
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		final AbstractImmutableEqualsObject other = (AbstractImmutableEqualsObject) obj;
		return Arrays.deepEquals(_equalsValues, other._equalsValues);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().getName().hashCode() + Arrays.deepHashCode(_equalsValues);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.deepToString(_equalsValues);
	}
}
