package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.ListEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

/**
 * Konverter, der Werte auf eine vorher definierte Menge von Werten abbildet.
 * Die Liste der Werte (Tupel aus Objektwert und String-Darstellung) liefert
 * ein {@link ListProvider}.
 */
public class ListConverter extends AbstractListConverter implements
		PropertyStringConverter {

	/**
	 * Prueft, ob im String Representation valide Ausspraegung ist.
	 * Es handelt sich um einen "konservativen" Check, d.h.,
	 * es wird keine gueltige Ersatzermittlung in der Map vorgenommen
	 * und wenn der Wert nicht vorhanden ist, ist er ungueltig.
	 *
	 * @param stringRepresentation
	 * @throws IllegalArgumentException fehlender Provider, Wert nicht in Menge.
	 * @return <code>stringRepresenation</code>
	 */
	public String checkValid(String stringRepresentation)
			throws IllegalArgumentException {
		// Without a successful setConfiguration, every value is rejected here.
		ListProvider listProvider = getListProvider();
		if (listProvider == null) {
			throw new IllegalArgumentException("_listProvider is null");
		}

		// Values are matched exactly against the second element of each tuple, case-sensitive and
		// untrimmed. A null value throws NullPointerException.
		for (String[] tuple : listProvider.getListItems()) {
			if (stringRepresentation.equals(tuple[1])) {
				return stringRepresentation;
			}
		}
		// The provider is asked for its items again to build the message.
		throw new IllegalArgumentException("value '" + stringRepresentation
				+ "' not in list " + printTuples(listProvider.getListItems()));
	}

	/**
	 * Wandelt in den Objektwert aus der Liste um. Unbekannte Werte oder ein
	 * fehlender Provider liefern <code>null</code>.
	 *
	 * @param stringRepresentation
	 * @return Objecteintrag aus Map
	 */
	public Object convertToObject(String stringRepresentation) {
		// Returns the first element of the matching tuple. Unknown values or a missing provider
		// give null, not an exception.
		ListProvider listProvider = getListProvider();
		if (listProvider != null) {
			for (String[] tuple : listProvider.getListItems()) {
				if (stringRepresentation.equals(tuple[1])) {
					return tuple[0];
				}
			}
		}
		return null;
	}

	/**
	 * Wandelt in den Stringwert um. Fehler liefern <code>null</code>.
	 *
	 * @param o
	 *            Map-Eintrag
	 * @return String-Representation aus Map
	 * @throws ClassCastException
	 */
	public String convertFromObject(Object o) throws ClassCastException {
		// This is the inverse lookup: it matches the first element and returns the second. For a
		// tuple {"a","b"}, convertToObject("b") gives "a" and convertFromObject("a") gives "b".
		String value = (String) o;
		ListProvider listProvider = getListProvider();
		if (listProvider != null) {
			for (String[] tuple : listProvider.getListItems()) {
				if (value.equals(tuple[0])) {
					return tuple[1];
				}
			}
		}
		return null;
	}

	/**
	 * liefert eine Factory zum Editieren mit Auswahl aus der Liste.
	 *
	 * @see com.ellebex.superoperty.PropertyStringConverter#getEditorFactory()
	 *
	 */
	public UIEditorFactory getEditorFactory() {
		// The provider is passed as is and may be null if never configured.
		return new ListEditorFactory(getListProvider());
	}

}
