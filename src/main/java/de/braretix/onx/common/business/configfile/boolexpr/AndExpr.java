/*
 * Conjunction node holding its operands as an immutable set, so duplicate operands collapse, and
 * equality and hashing compare only that set and ignore position. Evaluation folds constants,
 * flattens nested conjunctions and hands the rest to BoolExpr.and, which may return a constant or
 * a single operand instead of a new node.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AndExpr extends BoolExpr {

	final ImmutableSet<BoolExpr> _exprs;

	AndExpr(@Nullable ConfFilePosition pos, @Nonnull ImmutableSet<BoolExpr> exprs) {
		super(pos);
		_exprs = exprs;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_exprs);
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || obj != null && obj instanceof AndExpr && Objects.equal(_exprs, ((AndExpr) obj)._exprs);
	}

	@Override
	public String toString() {
		if (_exprs.isEmpty()) {
			// An empty conjunction is true, matching BoolExpr.and on no operands.
			return TRUE.toString();
		}
		StringBuilder b = new StringBuilder();
		b.append("(");
		boolean first = true;
		for (BoolExpr e : _exprs) {
			if (!first) {
				b.append(" and ");
			}
			b.append(e);
			first = false;
		}
		b.append(")");
		return b.toString();
	}

	@Override
	public BoolExpr eval(EvalContext context) throws EvalException {
		// Literal false operands are found before any operand is evaluated, so the context is
		// never consulted in that case.
		for (BoolExpr e : _exprs) {
			if (BoolExpr.FALSE.equals(e)) {
				return e; // andExpr is false when one (or more) contained
				// expression(s) is false
			}
		}
		ImmutableSet.Builder<BoolExpr> resultBuilder = ImmutableSet.builder();
		// Example: operands evaluating to x, true and (y and z) leave the builder with x, y and z;
		// the true is dropped and the nested conjunction is flattened.
		for (BoolExpr e : _exprs) {
			BoolExpr r = e.eval(context);
			if (FALSE.equals(r)) {
				return r; // optimization for, failing context check, when one expression is false.
			}
			else if (r instanceof AndExpr) {
				resultBuilder.addAll(((AndExpr) r)._exprs);
			}
			else if (!TRUE.equals(r)) {
				resultBuilder.add(r);
			}
		}
		ImmutableSet<BoolExpr> result = resultBuilder.build();
		// Returning this keeps the node and its position when evaluation changed nothing.
		if (_exprs.equals(result)) {
			return this;
		}
		return and(getPos(), result);
	}

	@Override
	public void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException {
		for (BoolExpr e : _exprs) {
			e.checkVariables(allowedVariables);
		}
	}

	@Override
	public <T> T accept(BoolExprVisitor<T> visitor) {
		return visitor.visit(this);
	}

}
