// Stand-in for the maker's i18n property library (not served by any registry): the base type of
// the text interfaces and the annotations that describe their properties.
package de.braretix.propeye.property;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base of all property interfaces. Each method of such an interface is one property: its key is
 * the {@link KeyPrefix} of the interface followed by the method name, its value comes from a
 * {@link de.braretix.propeye.handler.PropertiesHandler} and falls back to the {@link DefaultValue}.
 * Instances are created by {@link de.braretix.propeye.factory.PropertiesProxyFactory}.
 */
public interface Properties {

    /**
     * The value a property has when no handler supplies one. For methods with parameters it is a
     * {@link java.text.MessageFormat} pattern ({0} is the first argument).
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface DefaultValue {
        String value();
    }

    /**
     * Explains a property to translators; handed on to the handler when the property is registered.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface Description {
        String value();
    }

    /**
     * Put in front of every method name of the interface to form the property keys, e.g.
     * "Entity/Messages/" and method "title" give the key "Entity/Messages/title".
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface KeyPrefix {
        String value();
    }
}
