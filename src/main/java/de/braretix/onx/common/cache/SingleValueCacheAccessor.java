/*
 * Accessor with at most one value per key, offering bulk lookups as an ordered list or a map.
 */
package de.braretix.onx.common.cache;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Set;

public interface SingleValueCacheAccessor<I, O> extends CacheAccessor<I, O> {
	public ImmutableList<O> getList(Iterable<? extends I> inputs);

	public ImmutableMap<I, O> getMap(Set<? extends I> inputs);

}
