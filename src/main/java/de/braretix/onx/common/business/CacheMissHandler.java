/*
 * Supplies the value that getFromCache stores when the cache has none.
 */
package de.braretix.onx.common.business;

public interface CacheMissHandler<T> {

	T handleCacheMiss();
}
