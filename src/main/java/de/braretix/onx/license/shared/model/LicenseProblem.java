/*
 * Lists the four reasons a license check can fail and dispatches on them through a visitor. Each
 * constant overrides accept to call its own visit method with itself as the argument, so callers
 * map a problem to a result without a switch. A new constant needs both a Visitor method and an
 * accept override.
 */
package de.braretix.onx.license.shared.model;

import javax.annotation.Nonnull;

public enum LicenseProblem {
	/** diese datei gibt's gar nicht/die sig war falsch */
	COULD_NOT_LOAD_OR_VERIFY {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitCouldNotLoadOrVertify(this);
		}
	},
	/** keine der hosts ist in den hosts */
	NO_DOMAIN_MATCH {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitNoDomainMatch(this);
		}
	},
	/** abgelaufen */
	EXPIRED {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitExpired(this);
		}
	},
	/** hat mehr user */
	TOO_MANY_USERS {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitTooManyUsers(this);
		}
	};

	/**
	 * An implementation returns a non-null result of type R for each problem. The state argument
	 * is the constant being visited.
	 */
	public static interface Visitor<R> {

		@Nonnull
		public R visitCouldNotLoadOrVertify(@Nonnull LicenseProblem state);

		@Nonnull
		public R visitTooManyUsers(@Nonnull LicenseProblem state);

		@Nonnull
		public R visitExpired(@Nonnull LicenseProblem state);

		@Nonnull
		public R visitNoDomainMatch(@Nonnull LicenseProblem state);

	}

	@Nonnull
	public abstract <R> R accept(@Nonnull Visitor<R> visitor);

}
