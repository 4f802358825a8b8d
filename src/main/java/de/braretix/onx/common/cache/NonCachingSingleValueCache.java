/*
 * Pass-through cache that calls the supplier on every get; invalidate does nothing because no
 * value is stored.
 */
package de.braretix.onx.common.cache;

import com.google.common.base.Supplier;

public class NonCachingSingleValueCache<T> implements SingleValueCache<T>
{
    private final Supplier<T> _supplier;

    public NonCachingSingleValueCache(final Supplier<T> supplier)
    {
        _supplier = supplier;
    }

    @Override
    public T get()
    {
        return _supplier.get();
    }

    @Override
    public void invalidate()
    {
    }

}
