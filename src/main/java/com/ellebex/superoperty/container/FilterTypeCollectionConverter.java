/*
 * Collection converter whose validation also requires every element, split with the configured
 * separator, to resolve to a known filter type. Empty or null input has no elements and passes.
 */
package com.ellebex.superoperty.container;

import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;

public class FilterTypeCollectionConverter extends CollectionConverter {

    @Override
    public String checkValid(String stringRepresentation) throws IllegalArgumentException {
        for (String s : convertToCollection(stringRepresentation)) {
            final FilterType converted = FilterTypes.VALUE_OF_FUNCTION.apply(s);
            if (converted == null) {
                throw new IllegalArgumentException("Unknown filter type: " + s);
            }
        }
        return stringRepresentation;
    }

}
