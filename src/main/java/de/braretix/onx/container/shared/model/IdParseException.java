/*
 * Unchecked exception that GlobalId.parse uses to wrap malformed input, so callers are not forced
 * to catch it despite the throws clause.
 */
package de.braretix.onx.container.shared.model;

public class IdParseException extends RuntimeException {
	private static final long serialVersionUID = -2494144101774287449L;

	public IdParseException() {
		super();
	}

	public IdParseException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IdParseException(final String message) {
		super(message);
	}

	public IdParseException(final Throwable cause) {
		super(cause);
	}

}
