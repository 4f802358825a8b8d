/*
 * Leaf of the boolean expression tree naming a variable, optionally with a string parameter.
 * Equality and hashing use only the name and parameter, not the position. Evaluation is delegated
 * entirely to the evaluation context, and visitors receive the node through accept.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Objects;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.parser.ConfFileNode;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A variable name (identifier).
 * 
 */
public final class VarExpr extends BoolExpr
{

	final NameAndParam _nameAndParam;

	VarExpr(@Nullable final ConfFilePosition pos, @Nonnull final NameAndParam nameAndParam)
	{
		super(pos);
		_nameAndParam = nameAndParam;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(_nameAndParam);
	}

	@Override
	public boolean equals(final Object obj)
	{
		return this == obj
			|| obj != null && obj instanceof VarExpr
			&& Objects.equal(_nameAndParam, ((VarExpr) obj)._nameAndParam);
	}

	@Override
	public String toString()
	{
		// Example: name role with parameter admin prints as role("admin"); without a parameter it
		// prints just role.
		final String param = _nameAndParam.getParam();
		if (param == null)
		{
			return _nameAndParam.getName();
		}
		else
		{
			return new StringBuilder(_nameAndParam.getName()).append("(\"").append(param).append("\")")
				.toString();
		}
	}

	@Override
	public void checkVariables(final Set<String> allowedVariables) throws LoadConfigFileException
	{
		// Only the name is checked; the parameter plays no part in whether the variable is
		// allowed.
		final String param = _nameAndParam.getName();
		// A name in the shared ignored list passes even when the caller's allowed set lacks it.
		if (!allowedVariables.contains(param) && !ConfFileNode.IGNORED_VARIABLES.contains(param))
		{
			// The error carries this node's position so the message can point into the config
			// file.
			throw new LoadConfigFileException(getPos(), String.format(
				"Variable '%s' is not allowed here. Allowed is %s", param, allowedVariables));
		}
	}

	@Override
	public <T> T accept(final BoolExprVisitor<T> boolExprVisitor)
	{
		return boolExprVisitor.visit(this);
	}

	/**
	 * Gets the variable name.
	 * 
	 * @return variable name
	 */
	@Nonnull
	public NameAndParam getVarName()
	{
		return _nameAndParam;
	}

	@Override
	public BoolExpr eval(final EvalContext context) throws EvalException
	{
		// The context supplies the result; this node holds nothing but its name and parameter.
		return context.eval(this);
	}

}
