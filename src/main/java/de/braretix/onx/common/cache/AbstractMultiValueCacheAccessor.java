/*
 * Base for accessors whose cache entry per input is a collection of values; it casts cached
 * objects back and writes collections into the cache.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

abstract class AbstractMultiValueCacheAccessor<C extends CacheName, I, O, IC extends Collection<O>> extends
        AbstractCacheAccessor<C, I, IC> implements MultiValueCacheAccessor<I, O, IC> {

    @Override
    @Nonnull
    public abstract IC getSingle(final I input);

    @ParametersAreNonnullByDefault
    AbstractMultiValueCacheAccessor(CacheClient<? super C> cache, C name) {
        super(cache, name);
    }

    @Nonnull
    protected final Collection<O> castAndCopy(@Nonnull final Object cachedResult) {
        @SuppressWarnings("unchecked")
        final Collection<O> casted = (Collection<O>) cachedResult;
        return copyCollection(casted);
    }

    /**
     * Returns the same collection unless overridden; it is applied to collections read from and
     * written to the cache.
     */
    @Nonnull
    protected Collection<O> copyCollection(@Nonnull final Collection<O> o) {
        return o;
    }

    /**
     * A null collection is stored as the CacheClient.NULL sentinel, so the input still counts as
     * cached.
     */
    protected final void putIntoCache(@Nonnull final I input, @Nullable final Collection<O> value) {
        _cache.add(_name, keyToString(input), value != null ? copyCollection(value) : CacheClient.NULL);
    }

}
