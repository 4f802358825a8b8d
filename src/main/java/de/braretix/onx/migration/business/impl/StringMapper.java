package de.braretix.onx.migration.business.impl;

import java.util.Collection;

/**
 * IdMapper Impl. that keeps the string values as they are.
 */
public class StringMapper extends AbstractIdMapper<String> {

    @Override
    protected Collection<String> createValuesFromStrings(Collection<String> stringValues) {
        // Values pass through unchanged: the same collection is returned, not a copy.
        return stringValues;
    }

}
