package com.ellebex.superoperty.converter;

/**
 * Konvertierer fuer Zeichenketten die fuer die Anzeige
 * codiert werden!
 */
public class I18NStringConverter extends SimpleStringConverter {

	public I18NStringConverter() {
		// Passes -1 for both length arguments and allows null.
		super(-1,-1, true);
	}

	protected I18NStringConverter(int minLength, int maxLength, boolean mayBeNull) {
		super(minLength, maxLength, mayBeNull);
	}

}
