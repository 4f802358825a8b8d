package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.BooleanEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

/**
 * Konvertiert Booleans.<br>
 * trues: "on", "true", "1"/falses: "off", "false", "0"<br>
 * Alles in lowercase.<br>
 */
public class BooleanConverter implements PropertyStringConverter {

	private UIEditorFactory _editorFactory;

	/**
	 * tut nichts
	 */
	public void setConfiguration(String configuration) throws IllegalArgumentException {
		// nuscht!
	}

	public Object convertToObject(String stringRepresentation) {
		// checkValid runs first, so unknown strings throw instead of mapping to FALSE.
		return "true".equals(checkValid(stringRepresentation)) ? Boolean.TRUE : Boolean.FALSE;
	}

	public String convertFromObject(Object o) throws ClassCastException {
		// A null value throws NullPointerException; a non-Boolean throws ClassCastException.
		return ((Boolean) o).booleanValue() ? "true" : "false";
	}

	/**
	 * akzeptiert nur die oben genannten Wahrheitswerte<br>
	 * Achtung: leere Werte sind ungueltig!
	 *
	 * @param stringRepresentation
	 * @return <code>"true"</code> oder <code>"false"</code> in
	 *         <i>Long-Names</i>.
	 * @throws IllegalArgumentException
	 *             wenn kein Wahrheitswert (z.B. "")
	 */
	public String checkValid(String stringRepresentation) {
		// A null value throws NullPointerException. Matching is case-sensitive after trimming, so
		// "True" is rejected.
		String trimmed = stringRepresentation.trim();
		if ("on".equals(trimmed) || "true".equals(trimmed) || "1".equals(trimmed)) {
			return "true";
		} else if ("off".equals(trimmed) || "false".equals(trimmed) || "0".equals(trimmed)) {
			return "false";
		} else {
			throw new IllegalArgumentException("Kein boolscher Wert: " + trimmed);
		}
	}

	/**
	 * liefert eine Factory zum Editieren.
	 *
	 * @return Editor-Factory
	 */
	public UIEditorFactory getEditorFactory() {
		// Created lazily once and then reused.
		if(_editorFactory == null) {
			_editorFactory = new BooleanEditorFactory();
		}
		return _editorFactory;
	}

}
