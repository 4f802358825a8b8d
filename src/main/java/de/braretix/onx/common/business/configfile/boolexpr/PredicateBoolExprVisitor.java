/*
 * Answers whether any variable in an expression tree satisfies the stop predicate, walking and, or
 * and not nodes alike without computing truth values; constants never match.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PredicateBoolExprVisitor implements BoolExprVisitor<Boolean>
{

	private final Predicate<VarExpr> _stopPredicate;

	PredicateBoolExprVisitor(final Predicate<VarExpr> stopPredicate)
	{
		_stopPredicate = stopPredicate;
	}

	@Override
	public Boolean visit(final AndExpr expr)
	{
		return multi(expr._exprs.stream());
	}

	@Nonnull
	private Boolean multi(final Stream<BoolExpr> exprs)
	{
		// anyMatch stops at the first matching operand and yields false for an empty conjunction
		// or disjunction.
		return exprs.anyMatch(e -> e.accept(this));
	}

	@Override
	public Boolean visit(final NotExpr expr)
	{
		// Negation is passed through unchanged because the visitor searches for variables rather
		// than evaluating them.
		return expr._expr.accept(this);
	}

	@Override
	public Boolean visit(final OrExpr expr)
	{
		return multi(expr._exprs.stream());
	}

	@Override
	public Boolean visit(final ConstExpr expr)
	{
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(final VarExpr expr)
	{
		return _stopPredicate.test(expr);
	}

}
