/*
 * Rebuilds a BoolExpr tree bottom-up: and, or and not nodes are recreated through the BoolExpr
 * factories from their visited children, while constants and variables come back unchanged, so
 * leaf changes are left to overriding visit methods.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

public class AbstractSubstituteBoolExprVisitor implements BoolExprVisitor<BoolExpr> {

	/**
	 * Null children map to null. The transformed view is lazy, so each pass over it visits the
	 * children again.
	 */
	private final Function<BoolExpr, BoolExpr> _substituteFunction = new Function<BoolExpr, BoolExpr>() {
		@Override
		public BoolExpr apply(BoolExpr input) {
			return input != null ? input.accept(AbstractSubstituteBoolExprVisitor.this) : null;
		}
	};

	@Override
	public BoolExpr visit(final AndExpr expr) {
		return BoolExpr.and(expr.getPos(), Iterables.transform(expr._exprs, _substituteFunction));
	}

	@Override
	public BoolExpr visit(final NotExpr expr) {
		return BoolExpr.not(expr.getPos(), expr._expr.accept(this));
	}

	@Override
	public BoolExpr visit(final OrExpr expr) {
		return BoolExpr.or(expr.getPos(), Iterables.transform(expr._exprs, _substituteFunction));
	}

	@Override
	public BoolExpr visit(ConstExpr expr) {
		return expr;
	}

	@Override
	public BoolExpr visit(VarExpr expr) {
		return expr;
	}
}
