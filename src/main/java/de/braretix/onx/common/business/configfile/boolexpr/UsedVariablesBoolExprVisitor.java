/*
 * Collects the name and parameter of every variable in an expression tree into one set; the
 * visitor holds no state, so the single enum instance serves all callers.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

enum UsedVariablesBoolExprVisitor implements BoolExprVisitor<ImmutableSet<NameAndParam>>
{
	INSTANCE;

	@Override
	public ImmutableSet<NameAndParam> visit(final AndExpr expr)
	{
		// Child results are merged in order; the builder drops repeats, so a variable used in two
		// branches appears once.
		final ImmutableSet.Builder<NameAndParam> result = ImmutableSet.builder();
		for (final BoolExpr e : expr._exprs)
		{
			result.addAll(e.accept(this));
		}
		return result.build();
	}

	@Override
	public ImmutableSet<NameAndParam> visit(final NotExpr expr)
	{
		// Negation does not change which variables are used.
		return expr._expr.accept(this);
	}

	@Override
	public ImmutableSet<NameAndParam> visit(final OrExpr expr)
	{
		final ImmutableSet.Builder<NameAndParam> result = ImmutableSet.builder();
		for (final BoolExpr e : expr._exprs)
		{
			result.addAll(e.accept(this));
		}
		return result.build();
	}

	@Override
	public ImmutableSet<NameAndParam> visit(final ConstExpr expr)
	{
		// Constants contribute no variables.
		return ImmutableSet.of();
	}

	@Override
	public ImmutableSet<NameAndParam> visit(final VarExpr expr)
	{
		return ImmutableSet.of(expr._nameAndParam);
	}

}
