// Stand-in for the maker's i18n property library (not served by any registry): the error raised
// when a property cannot be registered with a handler.
package de.braretix.propeye.handler;

/**
 * Thrown by {@link PropertiesHandler#initProperty} when a property's definition is not usable,
 * e.g. its default value cannot be converted to the property's type.
 */
public class InitPropertyException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitPropertyException(final String message) {
        super(message);
    }

    public InitPropertyException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
