/*
 * Validates and converts a comma-separated list of display strings to and from a String array of
 * stored values, using pairs from the inherited list provider. In each pair, element 0 is the
 * stored value and element 1 is the text shown in the string form. The same provider is handed to
 * the editor factory, so the strings that editor produces and consumes match this format.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.MultipleSelectionListEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.ArrayList;

/**
 * Encodes multiple selection list items as comma separated lists of
 * values.
 */
public class MultipleSelectionListConverter extends AbstractListConverter implements PropertyStringConverter {
    @Override
    public String checkValid(final String stringRepresentation) throws IllegalArgumentException {

        // A provider is needed to know the allowed values, so without one every input is rejected.
        if (getListProvider() == null) {
            throw new IllegalArgumentException("_listProvider is null");
        }

        // An empty string still yields one empty token, which passes only if some pair has an
        // empty display string.
        final String[] tokens = stringRepresentation.split(",");
        // The counter is not reset per token, but each token either brings it back to zero or
        // throws, so each pass starts at zero. Each token needs exactly one matching pair: no
        // match leaves -1, and two matches leave +1.
        int result = 0;
        for (String token : tokens) {
            result--;
            for (String[] tuple : getListProvider().getListItems()) {
                if (token.equals(tuple[1])) {
                    result++;
                }
            }
            if (result < 0) {
                throw new IllegalArgumentException("value '" + token + "' not in list "
                        + printTuples(getListProvider().getListItems()));
            } else if (result > 0) {
                throw new IllegalArgumentException("value '" + token + "' more than once in list "
                        + printTuples(getListProvider().getListItems()));
            }
        }
        // The input is returned unchanged; validation only throws.
        return stringRepresentation;
    }

    @Override
    public Object convertToObject(final String stringRepresentation) {
        // Tokens that match no pair are skipped, not rejected.
        if (getListProvider() != null) {
            final ArrayList<String> objects = new ArrayList<String>();
            final String[] tokens = stringRepresentation.split(",");
            final ArrayList<String> listItems = new ArrayList<String>();
            for (String token : tokens) {
                listItems.add(token);
            }
            // Outer loop over the provider's pairs, so the output follows provider order, not
            // input order. With pairs {"a","A"},{"b","B"}, input "B,A" gives ["a","b"].
            for (String[] tuple : getListProvider().getListItems()) {
                for (String rep : listItems) {
                    if (rep.equals(tuple[1])) {
                        objects.add(tuple[0]);
                    }
                }
            }
            // Returns null, not an empty array, when no token matched.
            if (objects.size() == 0) {
                return null;
            }
            String[] result = new String[objects.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = objects.get(i);
            }
            return result;
        }
        return null;
    }

    @Override
    public String convertFromObject(final Object object) throws ClassCastException {
        // Anything other than a String array fails here with ClassCastException.
        final String[] objects = (String[]) object;

        if (getListProvider() != null) {
            StringBuilder result = new StringBuilder();
            // Unlike convertToObject, the output follows the order of the given array, so
            // ["b","a"] becomes "B,A".
            for (String obj : objects) {
                for (String[] tuple : getListProvider().getListItems()) {
                    if (obj.equals(tuple[0])) {
                        result.append(tuple[1]);
                        result.append(",");
                    }
                }
            }
            if (result.length() > 0) {
                // Removes the trailing comma left by the append loop.
                result.deleteCharAt(result.length() - 1);
                return result.toString();
            }
            // Returns null when no element matched a pair.
            return null;
        }
        return null;
    }

    @Override
    public UIEditorFactory getEditorFactory() {
        // Builds a new factory on every call.
        return new MultipleSelectionListEditorFactory(getListProvider());
    }

}
