/*
 * Supplies ready-made BoolContext values: one that rejects every variable, one that answers true
 * for all, and a set-backed context in which a variable is true exactly when the set contains it.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

public enum BoolContexts implements ImmutableBoolContext {

	EMPTY_CONTEXT {
		@Override
		public boolean getValueOf(NameAndParam variableName) throws EvalException {
			// Every lookup throws, so any expression whose evaluation consults this context for a
			// variable fails.
			throw new EvalException("EMPTY_CONTEXT has no variables");
		}
	},
	ALWAYS_TRUE {
		@Override
		public boolean getValueOf(NameAndParam variableName) throws EvalException {
			return true;
		}
	};

	private static final class SetBoolContext implements ImmutableBoolContext {

		private final ImmutableSet<NameAndParam> _set;

		public SetBoolContext(@Nonnull ImmutableSet<NameAndParam> set) {
			_set = set;
		}

		@Override
		public boolean getValueOf(NameAndParam variableName) throws EvalException {
			return _set.contains(variableName);
		}

		@Override
		public final boolean equals(Object obj) {
			return this == obj
					|| obj != null && getClass().equals(obj.getClass()) && _set.equals(((SetBoolContext) obj)._set);
		}

		@Override
		public final int hashCode() {
			return _set.hashCode();
		}

		@Override
		public String toString() {
			return "[" + Joiner.on(", ").join(_set) + "]";
		}

	}

	/**
	 * The set is held as given; equality and hashing follow it.
	 */
	@Nonnull
	public static final ImmutableBoolContext multiMatch(@Nonnull ImmutableSet<NameAndParam> matches) {
		return new SetBoolContext(matches);
	}

	/**
	 * Converts the string with FROM_STRING_NO_PARAM, then builds a one-element set context.
	 */
	@Nonnull
	public static final ImmutableBoolContext singleMatch(@Nonnull String match) {
		return singleMatch(NameAndParam.FROM_STRING_NO_PARAM.apply(match));
	}

	@Nonnull
	private static ImmutableBoolContext singleMatch(@Nonnull NameAndParam nameAndParam) {
		return multiMatch(ImmutableSet.of(nameAndParam));
	}
}
