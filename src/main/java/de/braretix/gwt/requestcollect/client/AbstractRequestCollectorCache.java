package de.braretix.gwt.requestcollect.client;

import javax.annotation.Nonnull;

/**
 * Base of the caches registered at the {@link RequestCollector}. A cache is identified by its
 * async remote service class and its name.
 */
public abstract class AbstractRequestCollectorCache implements IRequestBundler {

	final Class<?> _asyncControllerClass;

	final String _name;

	protected AbstractRequestCollectorCache(@Nonnull final Class<?> asyncControllerClass, @Nonnull final String name) {
		_asyncControllerClass = asyncControllerClass;
		_name = name;
	}

	/**
	 * Marks the entries of the given keys as outdated, so they are loaded again on their next
	 * request.
	 */
	abstract void invalidateKeys(@Nonnull Iterable<?> keys);

	/**
	 * Marks all entries as outdated.
	 */
	abstract void invalidateAll();
}
