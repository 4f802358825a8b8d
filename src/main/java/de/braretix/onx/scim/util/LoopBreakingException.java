/*
 * Carries a ScimException inside an unchecked exception, so a catcher can take the original back
 * from getCause.
 */
package de.braretix.onx.scim.util;

import com.unboundid.scim2.common.exceptions.ScimException;

public class LoopBreakingException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final ScimException _cause;

	public LoopBreakingException(final ScimException cause) {
		_cause = cause;
	}

	/**
	 * The wrapped exception is kept in its own field rather than passed to super, so this override
	 * is what exposes it, and it does so with the narrower ScimException type.
	 */
	@Override
	public ScimException getCause() {
		return _cause;
	}

}
