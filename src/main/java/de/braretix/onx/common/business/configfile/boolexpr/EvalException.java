/*
 * Unchecked failure for expressions or variables that cannot be resolved to a boolean.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

public class EvalException extends RuntimeException {

	public static final long serialVersionUID = 3689918324068079674L;

	public EvalException(String message) {
		super(message);
	}

	public EvalException(Throwable cause) {
		super(cause);
	}

}
