/*
 * Disjunction node of the boolean expression tree read from config files; it holds a set of
 * operand expressions, prints them joined by "or", simplifies itself during evaluation and
 * forwards variable checks and visitor dispatch to its children. Equality and hashing use only the
 * operand set, so two disjunctions from different file positions compare equal.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A boolean or expression.
 */
public final class OrExpr extends BoolExpr
{

	/**
	 * Operands; the ImmutableSet keeps insertion order for printing and drops duplicates, so or(a,
	 * a) holds a single a.
	 */
	final ImmutableSet<BoolExpr> _exprs;

	OrExpr(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableSet<BoolExpr> exprs)
	{
		super(pos);
		_exprs = exprs;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(_exprs);
	}

	@Override
	public boolean equals(final Object obj)
	{
		return this == obj
			|| obj != null && obj instanceof OrExpr && Objects.equal(_exprs, ((OrExpr) obj)._exprs);
	}

	@Override
	public String toString()
	{
		// A disjunction without operands prints as the false constant.
		if (_exprs.isEmpty())
		{
			return FALSE.toString();
		}
		final StringBuilder b = new StringBuilder();
		b.append("(");
		boolean first = true;
		for (final BoolExpr e : _exprs)
		{
			if (!first)
			{
				b.append(" or ");
			}
			b.append(e);
			first = false;
		}
		b.append(")");
		return b.toString();
	}

	@Override
	public BoolExpr eval(final EvalContext context) throws EvalException
	{
		// Cheap first pass over unevaluated operands: a literal true ends evaluation before any
		// child is evaluated.
		for (BoolExpr e : _exprs)
		{
			if (TRUE.equals(e))
			{
				// or(..., true, ...) = true
				return e;
			}
		}
		// Example: or(x, false, or(y, z)) where x and or(y, z) stay unresolved gives {x, y, z}:
		// false is dropped and the nested disjunction is flattened.
		ImmutableSet.Builder<BoolExpr> resultBuilder = ImmutableSet.builder();
		for (BoolExpr e : _exprs)
		{
			BoolExpr r = e.eval(context);
			// A child that evaluates to true short-circuits, and later children are not evaluated.
			if (TRUE.equals(r))
			{
				// or(..., true, ...) = true
				return r;
			}
			else if (r instanceof OrExpr)
			{
				// inline ors
				// or(or(a,b), c) = or(a,b,c)
				resultBuilder.addAll(((OrExpr) r)._exprs);
			}
			else if (FALSE.equals(r))
			{
				// or(..., false, ...) = or(..., ...)
				;
			}
			else
			{
				resultBuilder.add(r);
			}

		}
		ImmutableSet<BoolExpr> result = resultBuilder.build();
		// When nothing was simplified, including an empty disjunction, the existing node is
		// returned instead of building a new one.
		if (_exprs.equals(result))
		{
			return this;
		}
		// The new node keeps this node's position for later messages.
		return or(getPos(), result);
	}

	@Override
	public void checkVariables(final Set<String> allowedVariables) throws LoadConfigFileException
	{
		for (final BoolExpr e : _exprs)
		{
			e.checkVariables(allowedVariables);
		}
	}

	/**
	 * Returns the set of or expressions.
	 * 
	 * @return set of or expressions
	 */
	@Nonnull
	public ImmutableSet<BoolExpr> getExprs()
	{
		return _exprs;
	}

	@Override
	public <T> T accept(final BoolExprVisitor<T> boolExprVisitor)
	{
		return boolExprVisitor.visit(this);
	}

}
