// Stand-in for the maker's i18n property library (not served by any registry): the source of the
// property values that the generated property objects answer with.
package de.braretix.propeye.handler;

import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.property.Properties;

import org.jspecify.annotations.Nullable;

/**
 * Supplies property values. A {@link de.braretix.propeye.factory.PropertiesProxyFactory} registers
 * every property key once through {@link #initProperty} and then asks
 * {@link #getPropertyStringRepresentation} for the current value.
 */
public interface PropertiesHandler {

    /**
     * Returns the string value of the property with the given full key for the domain (the locale
     * code, e.g. "de"; a property asked without a domain takes its default). Null means the handler
     * has no value, and the property's default applies.
     */
    @Nullable
    String getPropertyStringRepresentation(Class<? extends Properties> clazz, String key, String domain);

    /**
     * Registers a property before its first use.
     *
     * @param interfaze the property interface declaring the property
     * @param name the full key (prefix, optional dimension and method name)
     * @param defaultStringVal the declared default value
     * @param description the declared description, or null
     * @param type the type the property method returns
     * @param converterClass converts string values to {@code type}; null for string properties
     * @param converterConfigString settings for the converter, or null
     * @param configType settings for the handler, or null
     * @throws InitPropertyException if the property cannot be used as declared
     */
    void initProperty(Class<? extends Properties> interfaze,
                      String name,
                      String defaultStringVal,
                      @Nullable String description,
                      Class<?> type,
                      @Nullable Class<? extends PropertyConverter<?>> converterClass,
                      @Nullable String converterConfigString,
                      @Nullable String configType) throws InitPropertyException;
}
