package com.ellebex.superoperty;

import com.ellebex.superoperty.editor.UIEditorFactory;

/**
 * Converts the value of a property between its string representation (as stored and edited) and its object
 * representation (as used by the application). Implementations need a public no-arg constructor: the container creates
 * them from their class and then hands over the optional configuration string.
 */
public interface PropertyStringConverter
{

    /**
     * Configure the converter. The meaning of the string depends on the converter; it may be {@code null} if the
     * converter needs no configuration.
     *
     * @param configuration
     *            the configuration string
     * @throws IllegalArgumentException
     *             if the configuration is not valid for this converter
     */
    void setConfiguration( String configuration )
        throws IllegalArgumentException;

    /**
     * Check a string representation and return it in its normalized form.
     *
     * @param stringRepresentation
     *            the string to check
     * @return the accepted (normalized) string
     * @throws IllegalArgumentException
     *             if the string is not valid
     */
    String checkValid( String stringRepresentation )
        throws IllegalArgumentException;

    /**
     * @param stringRepresentation
     *            the string to convert
     * @return the object representation
     */
    Object convertToObject( String stringRepresentation );

    /**
     * @param object
     *            the object to convert
     * @return the string representation
     * @throws ClassCastException
     *             if the object is not of the converter's type
     */
    String convertFromObject( Object object )
        throws ClassCastException;

    /**
     * @return the factory for the editor component of the settings UI
     */
    UIEditorFactory getEditorFactory();

}
