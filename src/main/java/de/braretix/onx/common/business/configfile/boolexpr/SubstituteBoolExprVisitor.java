/*
 * Replaces variables with expressions computed from their name and parameter; how other node kinds
 * are rebuilt comes from the parent class.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

final class SubstituteBoolExprVisitor extends AbstractSubstituteBoolExprVisitor
{

	private final Function<? super NameAndParam, ? extends BoolExpr> _substituteFunction;

	public SubstituteBoolExprVisitor(
		@Nonnull final Function<? super NameAndParam, ? extends BoolExpr> substituteFunction)
	{
		_substituteFunction = substituteFunction;
	}

	@Override
	public BoolExpr visit(final VarExpr expr)
	{
		// A null result from the function keeps the variable itself, so unmapped names survive
		// substitution; the cast fixes BoolExpr as the common type for firstNonNull.
		return MoreObjects.firstNonNull((BoolExpr) _substituteFunction.apply(expr._nameAndParam), expr);
	}

}
