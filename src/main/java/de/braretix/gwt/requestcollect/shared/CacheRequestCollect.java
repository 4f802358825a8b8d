package de.braretix.gwt.requestcollect.shared;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an async service method whose results are kept in a client-side request collector cache.
 * The method takes at most one input parameter besides its callback.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheRequestCollect {

	/**
	 * Name of the cache, unique within one service; it is also used to invalidate the cache.
	 */
	String name();

	/**
	 * Time in milliseconds an entry stays inside the cache.
	 */
	long timeToLiveMillis();
}
