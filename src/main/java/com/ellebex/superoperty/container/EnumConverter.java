/*
 * Maps strings to the constants of an enum class chosen at run time by setConfiguration, and lists
 * those constants for a list editor. setConfiguration must run before conversion or listing,
 * because both read the enum class it stores. Blank text stands for null.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.converter.ListProvider;
import com.ellebex.superoperty.editor.ListEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import org.apache.commons.lang.StringUtils;

public class EnumConverter<E extends Enum<E>> implements PropertyStringConverter, ListProvider {

    /**
     * Enum class
     */
    private Class<E> _enum;

    /*
     * (non-Javadoc)
     * 
     * @see com.ellebex.superoperty.PropertyStringConverter#checkValid(java.lang.String)
     */
    @Override
    public String checkValid(final String stringRepresentation) throws IllegalArgumentException {
        // Parses only so that names which are not constants throw; the value returned is the
        // input's own toString, so blank input comes back unchanged rather than as null.
        convertToObject(stringRepresentation);
        return convertFromObject(stringRepresentation);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellebex.superoperty.PropertyStringConverter#convertToObject(java.lang.String)
     */
    @Override
    public Object convertToObject(final String stringRepresentation) {
        if (StringUtils.isBlank(stringRepresentation)) {
            return null;
        }
        // Enum.valueOf matches the exact, case-sensitive constant name and throws
        // IllegalArgumentException for any other text.
        return Enum.valueOf(_enum, stringRepresentation);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellebex.superoperty.PropertyStringConverter#convertFromObject(java.lang.Object)
     */
    @Override
    public String convertFromObject(final Object o) throws ClassCastException {
        if (o == null) {
            return null;
        }
        return o.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellebex.superoperty.PropertyStringConverter#getEditorFactory()
     */
    @Override
    // it is actually a UIEditorFactory<E> but it doesn't matter
    public UIEditorFactory getEditorFactory() {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        final UIEditorFactory uiEditorFactory = new ListEditorFactory(this);
        return uiEditorFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellebex.superoperty.PropertyStringConverter#setConfiguration(java.lang.String)
     * @param param A fully qualified Java class name of an existing enum type
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setConfiguration(final String param) {
        Class<E> clz;
        try {
            // The cast is unchecked, so the isEnum test is what rejects a class that exists but is
            // not an enum; the field is set only after that test passes.
            clz = (Class<E>) Class.forName(param);
            if (!clz.isEnum()) {
                throw new IllegalArgumentException(clz + " isn't an enum");
            }
            _enum = clz;
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException(param
                    + " class not found, you have to provide an existing enum");
        }
    }

    /**
     * Implementation of list provider
     */
    @Override
    public String[][] getListItems() {
        // Each row is a pair holding the constant name twice, in declaration order; for example an
        // enum with constants A and B gives {{A, A}, {B, B}}.
        final Enum<?>[] enumConstants = _enum.getEnumConstants();
        final String[][] result = new String[enumConstants.length][2];
        for (int i = 0; i < enumConstants.length; i++) {
            result[i][0] = enumConstants[i].name();
            result[i][1] = enumConstants[i].name();
        }
        return result;
    }

}
