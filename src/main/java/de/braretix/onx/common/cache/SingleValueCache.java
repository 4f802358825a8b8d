/*
 * A supplier of one value whose holder can be told to recompute it.
 */
package de.braretix.onx.common.cache;

import com.google.common.base.Supplier;

public interface SingleValueCache<T> extends Supplier<T>
{
    void invalidate();
}
