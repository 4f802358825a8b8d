/*
 * Converts between a collection of strings and one string joined by a separator, which is a comma
 * unless setConfiguration replaces it, and supplies a collection editor for the UI. Joining and
 * splitting share that separator, so a round trip only matches when it is not changed in between.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.container.editor.CollectionEditor;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public class CollectionConverter implements PropertyStringConverter {

	private String _separator = ",";

	public CollectionConverter() {
		super();
	}

	public String getSeparator() {
		return _separator;
	}

	@Override
	public String checkValid(final String stringRepresentation) throws IllegalArgumentException {
		return stringRepresentation;
	}

	@Override
	public String convertFromObject(final Object o) throws ClassCastException {
		// Unchecked cast: a non-collection throws ClassCastException, and elements must be
		// strings.
		final Collection<String> inputList = (Collection<String>) o;
		StringBuffer sb = null;
		for (final String str : inputList) {
			if (sb == null) {
				sb = new StringBuffer();
				sb.append(str);
			} else {
				sb.append(_separator);
				sb.append(str);
			}
		}
		// An empty collection yields null, not "": [] gives null, ["a","b"] gives "a,b".
		return sb == null ? null : sb.toString();
	}

	@Override
	public Object convertToObject(final String stringRepresentation) {
		return convertToCollection(stringRepresentation);
	}

	public Collection<String> convertToCollection(final String stringRepresentation) {
		if (stringRepresentation != null && !stringRepresentation.isEmpty()) {

			// split takes a regex; the separator is quoted so that it is matched literally.
			final String internalSeparator = Pattern.quote(_separator);
			final String[] array = stringRepresentation.split(internalSeparator);
			// The list is fixed-size, and split drops trailing empties, so "a,b," gives [a, b].
			return Arrays.asList(array);
		} else {
			// Null or empty input gives a new, modifiable empty list.
			return new ArrayList<>();
		}
	}

	@Override
	public UIEditorFactory getEditorFactory() {
		return new CollectionEditor("Eine Liste von Strings", this);
	}

	public void setConfiguration(final String config) throws IllegalArgumentException {
		// A null config keeps the current separator.
		if (config != null) {
			_separator = config;
		}
	}

}
