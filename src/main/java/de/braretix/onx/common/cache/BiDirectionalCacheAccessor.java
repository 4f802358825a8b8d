/*
 * Accessor for a relation within one type, mapping each item to its set of related items.
 */
package de.braretix.onx.common.cache;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

public interface BiDirectionalCacheAccessor<I extends Serializable>
        extends MultiValueCacheAccessor<I, I, ImmutableSet<I>> {
    boolean isInRelation(I first, I second);
}
