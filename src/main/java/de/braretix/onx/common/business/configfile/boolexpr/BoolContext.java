package de.braretix.onx.common.business.configfile.boolexpr;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * Gives each variable a boolean value when an expression is evaluated to true or false.
 */
@FunctionalInterface
public interface BoolContext {

	/**
	 * returns value of variable.
	 * @throws EvalException
	 *             if value can't be resolved to a boolean value
	 */
	boolean getValueOf(@Nonnull NameAndParam name) throws EvalException;

}
