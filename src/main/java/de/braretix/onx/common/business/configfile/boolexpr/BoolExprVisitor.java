package de.braretix.onx.common.business.configfile.boolexpr;

import javax.annotation.Nonnull;

/**
 * Visitor for {@link BoolExpr}. This is the implemented variant of the Visitor
 * Pattern for the {@link BoolExpr} objects hierarchy.
 *
 * @param <T>
 *            the return type of the visit methods.
 */
public interface BoolExprVisitor<T> {

	/**
	 * Every accept shown calls one of these overloads. AbstractUnresolvedBoolExpr passes the
	 * visitor on to its original, so it has no overload of its own.
	 */
	@Nonnull
	T visit(@Nonnull AndExpr expr);

	@Nonnull
	T visit(@Nonnull NotExpr expr);

	@Nonnull
	T visit(@Nonnull OrExpr expr);

	@Nonnull
	T visit(@Nonnull ConstExpr expr);

	@Nonnull
	T visit(@Nonnull VarExpr expr);

}
