package com.ellebex.superoperty;

/**
 * Thrown, whenever an abstract property is accessed.
 * Abstract properties must always be overridden in a domain that is actually active.
 * An abstract property is not allowed to have a value itself.
 */
public class AbstractPropertyAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param meta the meta property
	 * @param message the exception's message
	 */
	public AbstractPropertyAccessException(final MetaProperty meta, final String message) {
		super( meta.getName() + ": " + message );
	}

}
