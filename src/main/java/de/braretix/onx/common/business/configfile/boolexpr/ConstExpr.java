/*
 * Boolean literal node: it is its own evaluation result, checks no variables, and compares and
 * hashes by value alone, ignoring position.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.Set;

import javax.annotation.Nullable;

public final class ConstExpr extends BoolExpr {

	private final boolean _value;

	ConstExpr(@Nullable ConfFilePosition pos, boolean value) {
		super(pos);
		_value = value;
	}

	@Override
	public String toString() {
		return _value ? "true" : "false";
	}

	@Override
	public int hashCode() {
		// Same values as Boolean.hashCode, consistent with equals on the value.
		return _value ? 1231 : 1237;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || obj != null && obj instanceof ConstExpr && _value == ((ConstExpr) obj)._value;
	}

	public boolean isValue() {
		return _value;
	}

	@Override
	public void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException {
		// okay
	}

	@Override
	public <T> T accept(BoolExprVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public BoolExpr eval(EvalContext context) throws EvalException {
		// A constant needs no context, so it comes back as is, position included.
		return this;
	}
}
