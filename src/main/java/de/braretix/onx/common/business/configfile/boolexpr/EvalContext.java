/*
 * Decides what each variable becomes when a BoolExpr is evaluated.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import javax.annotation.Nonnull;

@FunctionalInterface
public interface EvalContext {

	@Nonnull
	BoolExpr eval(@Nonnull VarExpr varExpr) throws EvalException;

}
