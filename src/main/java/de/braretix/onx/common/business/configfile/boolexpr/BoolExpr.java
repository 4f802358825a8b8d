/*
 * Base of a boolean expression tree built from constants, variables and and, or and not nodes,
 * created through the static factories here. Evaluation is a rewrite: each subclass's eval takes
 * an EvalContext that replaces variables and returns a possibly smaller expression, and the
 * boolean eval, simplify and boolEquals build on it with different contexts. Used variables,
 * substitution and predicate tests run as visitors through accept. The factories collapse trivial
 * cases, so and or or over no operands gives a constant and over one operand gives that operand.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BoolExpr extends AbstractConfNode {
	/**
	 * Function form of simplify, for use with Guava transforms.
	 */
	public static final Function<BoolExpr, BoolExpr> SIMPLIFY = new NullPermeableFunction<BoolExpr, BoolExpr>() {
		@Override
		protected BoolExpr applySafe(BoolExpr input) {
			return input.simplify();
		}
	};

	public static final Function<BoolExpr, ImmutableSet<NameAndParam>> USED_VARIABLES = new NullPermeableFunction<BoolExpr, ImmutableSet<NameAndParam>>() {
		@Override
		protected ImmutableSet<NameAndParam> applySafe(BoolExpr input) {
			return input.usedVariables();
		}
	};

	/**
	 * Shared constants with no position; ConstExpr equality compares only the value, so these
	 * match constants from any position.
	 */
	public static final BoolExpr FALSE = falseConst(null);
	public static final BoolExpr TRUE = trueConst(null);

	public static final Function<BoolExpr, ImmutableSet<NameAndParam>> GET_USED_VARIABLES = new NullPermeableFunction<BoolExpr, ImmutableSet<NameAndParam>>() {

		@Override
		protected ImmutableSet<NameAndParam> applySafe(BoolExpr boolExpr) {
			return boolExpr.usedVariables();
		}
	};

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	BoolExpr(@Nullable ConfFilePosition pos) {
		super(pos);
	}

	public final boolean eval(@Nonnull BoolContext context) throws EvalException {
		// The cast picks the EvalContext overload, since a bare lambda would fit both eval
		// signatures. Each variable becomes TRUE or FALSE as the context reports.
		BoolExpr result = eval((EvalContext) varExpr -> context.getValueOf(varExpr.getVarName()) ? TRUE : FALSE);
		if (TRUE.equals(result)) {
			return true;
		}
		else if (FALSE.equals(result)) {
			return false;
		}
		else {
			// The message names the expression that remained after evaluation.
			throw new EvalException("\"" + result + "\" can't be resolved to true or false");
		}
	}

	@Nonnull
	public abstract BoolExpr eval(@Nonnull EvalContext context) throws EvalException;

	@Nonnull
	public final BoolExpr simplify() {
		// Variables map to themselves, so only the constant folding, flattening and negation rules
		// in the node evals take effect. Example: not true becomes false.
		return eval(new EvalContext() {
			@Override
			public BoolExpr eval(VarExpr varExpr) {
				return varExpr;
			}
		});
	}

	@Nonnull
	public final BoolExpr substitute(@Nonnull Map<NameAndParam, ? extends BoolExpr> subsMap) {
		// Lookup uses the map's get, which yields null for variables not in the map.
		return substitute(subsMap::get);
	}

	@Nonnull
	public final BoolExpr substitute(@Nonnull Function<? super NameAndParam, ? extends BoolExpr> substituteFunction) {
		return accept(new SubstituteBoolExprVisitor(substituteFunction));
	}

	@Nonnull
	public static Function<BoolExpr, BoolExpr> substituteFunction(
			@Nonnull final Map<NameAndParam, ? extends BoolExpr> subsMap) {
		// Function form of substitute over one fixed map, for transforming many expressions with
		// the same mapping.
		return new NullPermeableFunction<BoolExpr, BoolExpr>() {
			@Override
			protected BoolExpr applySafe(BoolExpr input) {
				return input.substitute(subsMap);
			}
		};
	}

	public abstract void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException;

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	@Override
	public abstract int hashCode();

	@Nonnull
	public static BoolExpr and(@Nullable ConfFilePosition pos, @Nonnull BoolExpr... es) {
		// Operands are copied into a set first, so duplicates collapse: and(x, x) returns x
		// itself.
		return and(pos, ImmutableSet.copyOf(es));
	}

	@Nonnull
	public static BoolExpr and(@Nonnull BoolExpr... es) {
		return and(null, es);
	}

	@Nonnull
	public static BoolExpr and(@Nullable ConfFilePosition pos, @Nonnull Iterable<? extends BoolExpr> es) {
		// The iterable is walked once to count up to two operands and then copied, so it must be
		// iterable more than once. No operands give true at pos, one gives that operand unchanged
		// with its own position, two or more give a new AndExpr.
		Iterator<? extends BoolExpr> it = es.iterator();
		if (!it.hasNext()) {
			return trueConst(pos);
		}
		BoolExpr first = it.next();
		if (!it.hasNext()) {
			return first;
		}
		else {
			return new AndExpr(pos, ImmutableSet.copyOf(es));
		}
	}

	@Nonnull
	public static BoolExpr and(@Nonnull Iterable<? extends BoolExpr> es) {
		return and(null, es);
	}

	@Nonnull
	public static ConstExpr trueConst(@Nullable ConfFilePosition pos) {
		return new ConstExpr(pos, true);
	}

	@Nonnull
	public static ConstExpr falseConst(@Nullable ConfFilePosition pos) {
		return new ConstExpr(pos, false);
	}

	@Nonnull
	public static NotExpr not(@Nullable ConfFilePosition pos, @Nonnull BoolExpr e) {
		return new NotExpr(pos, e);
	}

	@Nonnull
	public static NotExpr not(@Nonnull BoolExpr e) {
		return not(null, e);
	}

	@Nonnull
	public static VarExpr var(@Nullable ConfFilePosition pos, @Nonnull String varName) {
		return var(pos, varName, null);
	}

	@Nonnull
	public static VarExpr var(@Nullable ConfFilePosition pos, @Nonnull String varName, @Nullable String param) {
		return var(pos, new NameAndParam(varName, param));
	}

	@Nonnull
	public static VarExpr var(@Nonnull Authority authority) {
		return var(authority.getNameAndParam());
	}

	@Nonnull
	public static VarExpr var(@Nonnull NameAndParam nameAndParam) {
		return var(null, nameAndParam);
	}

	@Nonnull
	private static VarExpr var(@Nullable ConfFilePosition pos, @Nonnull NameAndParam nameAndParam) {
		return new VarExpr(pos, nameAndParam);
	}

	@Nonnull
	public static BoolExpr var(@Nonnull String varName) {
		return var(null, varName);
	}

	@Nonnull
	public static BoolExpr or(@Nullable ConfFilePosition pos, @Nonnull BoolExpr... es) {
		return or(pos, ImmutableSet.copyOf(es));
	}

	@Nonnull
	public static BoolExpr or(@Nullable ConfFilePosition pos, @Nonnull Iterable<? extends BoolExpr> es) {
		// Mirrors and: no operands give false at pos, one gives that operand, more give a new
		// OrExpr.
		Iterator<? extends BoolExpr> it = es.iterator();
		if (!it.hasNext()) {
			return falseConst(pos);
		}
		BoolExpr first = it.next();
		if (!it.hasNext()) {
			return first;
		}
		else {
			return new OrExpr(pos, ImmutableSet.copyOf(es));
		}
	}

	@Nonnull
	public static BoolExpr or(@Nonnull BoolExpr... es) {
		return or(null, es);
	}

	@Nonnull
	public static BoolExpr or(@Nonnull Iterable<? extends BoolExpr> es) {
		return or(null, es);
	}

	/**
	 * checks whether two BoolExpr are interchangable, even if they contain variable references.
	 *
	 * @return true if the expressions are logically equivalent.
	 */
	@VisibleForTesting
	public static boolean boolEquals(@Nonnull BoolExpr a, @Nonnull BoolExpr b) {
		// Truth-table comparison over the union of both variable sets. The cap of 16 variables
		// bounds the loop at 2^16 = 65536 assignments.
		Set<NameAndParam> vars = new HashSet<>();
		vars.addAll(a.usedVariables());
		vars.addAll(b.usedVariables());
		if (vars.size() > 16) {
			throw new IllegalArgumentException("Only 16 varibales are allowed");
		}
		ImmutableMap.Builder<NameAndParam, Integer> varBitsBuilder = ImmutableMap.builder();
		// Each variable gets its own bit; e.g. variables a and b get 1 and 2, bit ends at 4, and i
		// runs 0 to 3, so i = 2 means a false and b true.
		int bit = 1;
		for (NameAndParam var : vars) {
			varBitsBuilder.put(var, bit);
			bit <<= 1;
		}
		int maxCount = bit;
		ImmutableMap<NameAndParam, Integer> varBits = varBitsBuilder.build();
		for (int i = 0; i < maxCount; i++) {
			EqualsContext context = new EqualsContext(varBits, i);
			try {
				// One assignment where the results differ proves the expressions not equivalent.
				if (a.eval(context) != b.eval(context)) {
					return false;
				}
			}
			catch (EvalException e) {
				throw new IllegalStateException("this should never happen");
			}
		}
		return true;
	}

	@Nonnull
	public final ImmutableSet<NameAndParam> usedVariables() {
		return accept(UsedVariablesBoolExprVisitor.INSTANCE);
	}

	/**
	 * One truth-table row as a context: a variable is true when its bit is set in i. Equality and
	 * hashing use the bit map and i together.
	 */
	private static final class EqualsContext implements ImmutableBoolContext {
		private final ImmutableMap<NameAndParam, Integer> _varBits;

		private final int _i;

		private final Object[] _hashObjects;

		public EqualsContext(@Nonnull ImmutableMap<NameAndParam, Integer> varBits, int i) {
			_varBits = varBits;
			_i = i;
			_hashObjects = new Object[] { varBits, i };
		}

		@Override
		public boolean getValueOf(NameAndParam variableName) throws EvalException {
			return (_varBits.get(variableName) & _i) != 0;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(_hashObjects);
		}

		@Override
		public boolean equals(Object obj) {
			return this == obj
					|| obj != null && obj instanceof EqualsContext
							&& Arrays.equals(_hashObjects, ((EqualsContext) obj)._hashObjects);
		}
	}

	/**
	 * Runs PredicateBoolExprVisitor with the given predicate over the tree.
	 */
	public boolean test(@Nonnull Predicate<VarExpr> stopPredicate) {
		return accept(new PredicateBoolExprVisitor(stopPredicate));
	}

	@Nonnull
	public abstract <T> T accept(@Nonnull BoolExprVisitor<T> visitor);

	@Nonnull
	public static BoolExpr valueOf(boolean b) {
		return b ? TRUE : FALSE;
	}

	@Nonnull
	public static BoolExpr valueOf(@Nullable Boolean b) {
		return valueOf(Boolean.TRUE.equals(b));
	}

}
