/*
 * Wraps an existing expression, taking its position and forwarding variable checks and visitor
 * calls to it, so visitors see the wrapped expression rather than the wrapper. Identity is the
 * concrete subclass plus the wrapped expression plus the extra hash objects.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nonnull;

public abstract class AbstractUnresolvedBoolExpr<B extends BoolExpr> extends BoolExpr {

	private final B _original;
	private final Object[] _hashObjects;
	private final int _hashCode;

	public AbstractUnresolvedBoolExpr(@Nonnull B original, @Nonnull Object... hashObjects) {
		super(original.getPos());
		_original = original;
		_hashObjects = hashObjects;
		// Computed once here; equal instances have equal originals and element-wise equal
		// hashObjects, so they always get the same value.
		_hashCode = Arrays.hashCode(hashObjects) ^ original.hashCode();
	}

	@Override
	public final void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException {
		_original.checkVariables(allowedVariables);
	}

	@Override
	public final <T> T accept(BoolExprVisitor<T> visitor) {
		return _original.accept(visitor);
	}

	@Override
	public final String toString() {
		return "(Unresolved Expr for " + _original + ")";
	}

	@Override
	public final boolean equals(Object obj) {
		return this == obj || obj != null && getClass().equals(obj.getClass()) && _original.equals(((AbstractUnresolvedBoolExpr<?>) obj)._original)
				&& Arrays.equals(_hashObjects, ((AbstractUnresolvedBoolExpr<?>) obj)._hashObjects);
	}

	@Override
	public final int hashCode() {
		return _hashCode;
	}

}
