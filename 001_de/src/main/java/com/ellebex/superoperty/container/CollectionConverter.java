package com.ellebex.superoperty.container;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.container.editor.CollectionEditor;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Format of the string representation is as follows:<br>
 * {@code (first value)(seperator)(second value)(seperator)...}
 */
public class CollectionConverter implements PropertyStringConverter {

    private String _seperator = ",";
    
    /**
     * Get the seperator which is used to seperate the single values. 
     * @return the seperator
     */
    public String getSeperator() {
        return _seperator;
    }

    @Override
    public String checkValid(final String stringRepresentation ) throws IllegalArgumentException {
        // How should we check if that's valid?
        // TODO Maybe verify that there's no seperator in there ?
        return stringRepresentation;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String convertFromObject(final Object o) throws ClassCastException {
        // Elements must be Strings; any other element type fails with ClassCastException inside
        // the loop.
        final Collection<String> inputList = (Collection<String>) o;
        StringBuffer sb = null;
        for (final String str : inputList) {
            if (sb == null) {
                sb = new StringBuffer();
                sb.append(str);
            } else {
                sb.append(_seperator);
                sb.append(str);
            }
        }
        // convertToCollection turns null back into an empty list, so an empty collection survives
        // a round trip.
        return sb == null ? null : sb.toString(); // empty sets are represented
                                                  // as null
    }

    @Override
    public Object convertToObject(final String stringRepresentation) {
        return convertToCollection(stringRepresentation);
    }

    public Collection<String> convertToCollection(final String stringRepresentation) {
        if ((stringRepresentation == null) || stringRepresentation.isEmpty()) {
            return new ArrayList<>();
        }
        // String.split takes a regular expression, so a bare "|" would match the empty string and
        // split between every character. The separator is quoted so that it is matched literally.
        final String internalSeperator = Pattern.quote(_seperator);
        final String[] array = stringRepresentation.split(internalSeperator);
        // split drops trailing empty strings, so "a,b,," gives [a, b]. The list is fixed-size and
        // backed by the array, so add or remove throws UnsupportedOperationException.
        return Arrays.asList(array);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public UIEditorFactory getEditorFactory() {
        return new CollectionEditor("Eine Liste von Strings", this);
    }

    @Override
    public void setConfiguration(final String config) throws IllegalArgumentException {
        // A null configuration keeps the current separator, which is "," by default.
        if(config!=null){
            _seperator = config;    
        }        
    }

}
