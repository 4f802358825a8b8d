// Stand-in for the maker's i18n property library (not served by any registry): turns the string
// form of a property into the type its method returns.
package de.braretix.propeye.converter.model;

import org.jspecify.annotations.Nullable;

/**
 * Converts a property's string representation into a value of type {@code T}. Implementations
 * need a public no-argument constructor; {@code configString} carries converter specific settings.
 *
 * @param <T> the converted type
 */
public interface PropertyConverter<T> {

    /**
     * @throws IllegalArgumentException if the string is no valid representation of a {@code T}
     */
    T convert(String stringRepresentation, @Nullable String configString);
}
