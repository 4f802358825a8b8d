/*
 * An immutable value holding a set of entity type strings, built from JSON through its
 * @JsonCreator constructor. Equality and hashing both run over the array returned by hashObjects,
 * so a new field must be added there to take part in both.
 */
package de.braretix.onx.searchnew.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LTRFeatureConfig {
    private final ImmutableSet<String> _entityTypes;

    /**
     * Stores the given set as it is; no copy is made and no null check is done.
     */
    @JsonCreator
    public LTRFeatureConfig(ImmutableSet<String> entityTypes) {
        _entityTypes = entityTypes;
    }

    @Nonnull
    public ImmutableSet<String> getEntityTypes() {
        return _entityTypes;
    }

    @Nonnull
    private Object[] hashObjects() {
        // The single array shared by equals and hashCode keeps the two consistent.
        return new Object[] { _entityTypes };
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof rather than a class comparison, so a subclass instance with the same set
        // compares equal.
        return this == obj || obj instanceof LTRFeatureConfig && Arrays.equals(hashObjects(), ((LTRFeatureConfig) obj).hashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityTypes", _entityTypes)
                .toString();
    }
}
