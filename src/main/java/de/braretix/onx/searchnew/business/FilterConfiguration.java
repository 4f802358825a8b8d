package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.shared.model.FilterType;

import javax.annotation.Nonnull;

/**
 * ImmutableSet keeps insertion order, so building order is UI order.
 */
public interface FilterConfiguration {

    /**
     * In this order the {@link FilterType} shall be ordered within the UI
     */
    @Nonnull
    ImmutableSet<FilterType> getOrderedFilterTypes();

}
