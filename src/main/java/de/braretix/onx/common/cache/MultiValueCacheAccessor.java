/*
 * Accessor whose lookup yields a collection per key, with getMultiMap returning all values for a
 * set of keys.
 */
package de.braretix.onx.common.cache;

import com.google.common.collect.ImmutableMultimap;

import java.util.Collection;
import java.util.Set;

public interface MultiValueCacheAccessor<I, O, IC extends Collection<O>> extends CacheAccessor<I, IC> {
	@Override
    public IC getSingle(final I input);

    public ImmutableMultimap<I, O> getMultiMap(Set<? extends I> inputs);
}
