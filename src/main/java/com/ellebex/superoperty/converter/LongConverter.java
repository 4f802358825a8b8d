package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.editor.NumberEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

/**
 * Konvertiert Zahlenfolgen im Format, wie
 * Java sie in {@link java.lang.Long#parseLong(String)} liest.
 *
 * <p>
 * Nur ganze Zahlen werden zugelassen. Zum parsen nutzt dieser Konverter die Java-Implementation.
 *
 * Liegt der Input nicht im Zahlenbereich, so wird der Wert nicht akzeptiert.
 */
public class LongConverter extends SimpleStringConverter {

	private String _expression;

	/**
	 * default Wertebereich: <code>Long.MIN_VALUE</code>-<code>Long.MAX_VALUE</code>
	 */
	private long _lowerBound;
	private long _upperBound;

	public LongConverter() {
		// The superclass string checks are configured only here. setConfiguration below never
		// calls the superclass version, so later configuration changes only the numeric range.
		super.setConfiguration("0:19");
		// Null sets the full long range and leaves _expression null.
		setConfiguration(null);
	}


	/**
	 * Setzt die Konfiguration. Gueltige Beispiele<br>
	 * <code>> 1</code><br>
	 * <code>>=2</code><br>
	 * <code><=3</code><br>
	 * <code>3..5</code>
	 *
	 * @param configuration
	 * @throws IllegalArgumentException
	 *             Parse-Fehler
	 */
	public void setConfiguration(String configuration) {
		long lowerBound = Long.MIN_VALUE;
		long upperBound = Long.MAX_VALUE;
		String config = configuration;

		if (config != null) {
			config = config.trim();
			if (config.length() > 0) {
				int pos = 0;

				char firstChar = config.charAt(pos);
				// A non-empty config needs at least two characters, or this index is out of range.
				boolean isEquals = config.charAt(pos + 1) == '=';
				if (isEquals) {
					pos++;
				}

				// Exclusive bounds are stored as inclusive ones: "<5" gives upper bound 4, ">1"
				// gives lower bound 2.
				if (firstChar == '<') {
					upperBound = Long.parseLong(config.substring(pos + 1).trim());
					if(!isEquals) {
						upperBound -= 1;
					}
				} else if (firstChar == '>') {
					lowerBound = Long.parseLong(config.substring(pos + 1).trim());
					if(!isEquals) {
						lowerBound += 1;
					}
				} else {
					// "a..b" is inclusive at both ends. Without "..", indexOf returns -1 and
					// the configuration is rejected.
					pos = config.indexOf(".."); //$NON-NLS-1$
					if (pos < 0) {
						throw new IllegalArgumentException("Ungueltige Konfiguration: " + config);
					}
					lowerBound = Long.parseLong(config.substring(0, pos).trim());
					upperBound = Long.parseLong(config.substring(pos + 2).trim());
				}
			}
		}
		// Fields are assigned only after all parsing and this check, so a rejected configuration
		// leaves the previous bounds in place.
		if (upperBound < lowerBound) {
			throw new IllegalArgumentException("Obere Grenze kleiner als untere");
		}
		_expression = config;
		_lowerBound = lowerBound;
		_upperBound = upperBound;
	}

	public Object convertToObject(String stringRepresentation) {
		return Long.valueOf(checkValid(stringRepresentation));
	}

	public String convertFromObject(Object o) throws ClassCastException {
		return o.toString();
	}

	/**
	 * @return NumberEditorFactory
	 * @see com.ellebex.superoperty.converter.SimpleStringConverter#createEditorFactory()
	 */
	protected UIEditorFactory createEditorFactory() {
		return new NumberEditorFactory(_expression, _lowerBound, _upperBound);
	}

	/**
	 * @param storeString
	 * @return normalisierte Zahl (ohne umgebende Leerzeichen) oder Exception
	 * @throws IllegalArgumentException Format oder Wertebereich stimmen nicht
	 */
	public String checkValid(String storeString) {
		// The superclass checks run first, and their result is ignored.
		super.checkValid(storeString);

		long value = 0;
		try {
			// Values beyond the long range fail parsing and are reported as not a number.
			value = Long.parseLong(storeString.trim());
		} catch(RuntimeException e) {
			throw new IllegalArgumentException("'" + storeString + "' ist keine Zahl");
		}

		if(value < _lowerBound) {
			throw new IllegalArgumentException(value + ": Zahl kleiner als " + _lowerBound);
		}
		if(value > _upperBound) {
			throw new IllegalArgumentException(value + ": Zahl g\u00f6\u00dfer als " + _upperBound);
		}
		// Returns the normalized form; for example, " 007 " gives "7".
		return String.valueOf(value);
	}
}
