// Stand-in for the maker's i18n property library (not served by any registry): the base of the
// project's property handlers, checking property definitions when they are registered.
package de.braretix.propeye.handler;

import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.property.Properties;

import org.jspecify.annotations.Nullable;

/**
 * Base class for handlers: {@link #initProperty} checks that a property is usable as declared,
 * subclasses supply the values through {@link #getPropertyStringRepresentation} and may record
 * more in an overriding {@code initProperty} after calling this one.
 */
public abstract class AbstractPropertiesHandler implements PropertiesHandler {

    /**
     * Fails if the key is blank, the default value is missing, or the default value cannot be
     * turned into the property's type: string types take it as it is, other types need a
     * converter that accepts it.
     */
    @Override
    public void initProperty(final Class<? extends Properties> interfaze,
                             final String name,
                             final String defaultStringVal,
                             @Nullable final String description,
                             final Class<?> type,
                             @Nullable final Class<? extends PropertyConverter<?>> converterClass,
                             @Nullable final String converterConfigString,
                             @Nullable final String configType) throws InitPropertyException {
        if (name == null || name.isBlank()) {
            throw new InitPropertyException("Property of " + interfaze.getName() + " has no key");
        }
        if (defaultStringVal == null) {
            throw new InitPropertyException("Property " + name + " of " + interfaze.getName() + " has no default value");
        }
        if (converterClass == null) {
            if (!type.isAssignableFrom(String.class)) {
                throw new InitPropertyException("Property " + name + " of " + interfaze.getName()
                        + " returns " + type.getName() + " but names no converter");
            }
            return;
        }
        try {
            converterClass.getDeclaredConstructor().newInstance().convert(defaultStringVal, converterConfigString);
        } catch (final ReflectiveOperationException | RuntimeException e) {
            throw new InitPropertyException("Default value '" + defaultStringVal + "' of property " + name
                    + " cannot be converted by " + converterClass.getName(), e);
        }
    }
}
