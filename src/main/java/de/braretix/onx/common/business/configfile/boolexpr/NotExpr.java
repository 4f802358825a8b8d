/*
 * Negation node over one operand; equality requires the same class and an equal operand, ignoring
 * position. Evaluation removes double negation and folds constants.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class NotExpr extends BoolExpr {

	final BoolExpr _expr;

	NotExpr(@Nullable ConfFilePosition pos, @Nonnull BoolExpr expr) {
		super(pos);
		_expr = expr;
	}

	@Override
	public int hashCode() {
		// Yields 31 plus the operand's hash, or 31 for a null operand.
		final int prime = 31;
		int result = 1;
		result = prime * result + (_expr == null ? 0 : _expr.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NotExpr other = (NotExpr) obj;
		if (_expr == null) {
			if (other._expr != null)
				return false;
		}
		else if (!_expr.equals(other._expr))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "not " + _expr;
	}

	@Override
	public BoolExpr eval(EvalContext context) throws EvalException {
		// When the operand evaluates to not y, y is returned, so double negation cancels; a
		// constant operand is flipped, e.g. not true gives false at this node's position; anything
		// else is wrapped in a new NotExpr, even if unchanged.
		BoolExpr e = _expr.eval(context);
		if (e instanceof NotExpr) {
			return ((NotExpr) e)._expr;
		}
		else if (e instanceof ConstExpr) {
			return ((ConstExpr) e).isValue() ? falseConst(getPos()) : BoolExpr.trueConst(getPos());
		}
		return not(getPos(), e);
	}

	@Override
	public void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException {
		_expr.checkVariables(allowedVariables);
	}

	@Override
	public <T> T accept(BoolExprVisitor<T> visitor) {
		return visitor.visit(this);
	}

}
