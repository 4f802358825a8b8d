/*
 * Checks and converts decimal numbers against a range read from a configuration string such as
 * "<5", ">=0" or "1..2". setConfiguration first resets the range to the open interval between
 * minus and plus (float)Integer.MAX_VALUE and then narrows it. checkValid parses the value,
 * rejects NaN, tests it against both bounds and returns it in normalized text form.
 * convertToObject builds a Float from that text, so invalid input fails with
 * IllegalArgumentException.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

public class FloatConverter implements PropertyStringConverter {

	private boolean _minInclusive = false;
	private boolean _maxInclusive = false;
	/**
	 * The default bounds are exclusive, so a value exactly equal to ±(float)Integer.MAX_VALUE is
	 * rejected.
	 */
	private float _minValue = - (float)Integer.MAX_VALUE;
	private float _maxValue = (float)Integer.MAX_VALUE;
	private String _tooltip;
	private final int _maxLength = 10;

	public void setConfiguration(String configuration) throws IllegalArgumentException {
		String config = configuration;
		_minValue = - (float)Integer.MAX_VALUE;
		_maxValue = (float)Integer.MAX_VALUE;
		_minInclusive = false;
		_maxInclusive = false;

		if (config != null) {
			config = config.trim();
			if (config.length() > 0) {
				int pos = 0;

				char firstChar = config.charAt(pos);
				boolean isEquals = config.charAt(pos + 1) == '=';
				// An '=' after the operator advances pos so that substring(pos + 1) starts at the
				// number: "<=3.5" gives pos 1, parses "3.5" and makes the maximum inclusive.
				if (isEquals) {
					pos++;
				}

				if (firstChar == '<') {
					_maxValue = Float.parseFloat(config.substring(pos + 1).trim());

					_maxInclusive = isEquals;
				} else if (firstChar == '>') {
					_minValue = Float.parseFloat(config.substring(pos + 1).trim());

					_minInclusive = isEquals;
				} else {
					// "a..b" is inclusive at both ends. Without "..", indexOf returns -1 and
					// the configuration is rejected.
					pos = config.indexOf(".."); //$NON-NLS-1$
					if (pos < 0) {
						throw new IllegalArgumentException("Ungueltige Konfiguration: " + config);
					}
					// The first ".." splits the bounds: in "1.5..2" it is found at index 3, giving
					// a minimum of 1.5 and a maximum of 2.
					_minValue = Float.parseFloat(config.substring(0, pos).trim());
					_maxValue = Float.parseFloat(config.substring(pos + 2).trim());

					_minInclusive = true;
					_maxInclusive = true;
				}
			}
		}
		// An upper bound given alone can still fall below the default minimum: "<-1e10" sets the
		// maximum to -1e10, which is below about -2.147e9, so it throws.
		if (_maxValue < _minValue) {
			throw new IllegalArgumentException("Obere Grenze kleiner als untere (" + _maxValue + "!>" + _minValue + ")");
		}
		// The tooltip holds the trimmed configuration, or null when none was given.
		_tooltip = config;
	}

	public String checkValid(String stringRepresentation) throws IllegalArgumentException {
		if (stringRepresentation == null) {
			throw new IllegalArgumentException("Wert darf nicht null sein!");
		}
		float value = 0f;
		try {
			value = Float.parseFloat(stringRepresentation.trim());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("'" + stringRepresentation + "' ist keine Zahl!" + e);
		}
		if (Float.isNaN(value)) {
			throw new IllegalArgumentException("'" + stringRepresentation + "' ist keine Zahl!");
		}

		// An inclusive end uses a strict comparison, while an exclusive end also rejects equality:
		// with "0..1" the value 1 passes, and with "<1" it fails.
		if (_minInclusive) {
			if (value < _minValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist kleiner als der Minimal-Wert (" + _minValue + ")!");
			}
		} else {
			if (value <= _minValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist kleiner oder gleich dem Minimal-Wert ("
						+ _minValue + ")!");
			}
		}
		if (_maxInclusive) {
			if (value > _maxValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist gr\u00f6\u00dfer als der Maximal-Wert ("
						+ _maxValue + ")!");
			}
		} else {
			if (value >= _maxValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist gr\u00f6\u00dfer oder gleich dem Maximal-Wert ("
						+ _maxValue + ")!");
			}
		}
		// The value is normalized through the float, so " 3 " is returned as "3.0".
		return String.valueOf(value);
	}

	public Object convertToObject(String stringRepresentation) {
		return Float.valueOf(checkValid(stringRepresentation));
	}

	public String convertFromObject(Object o) throws ClassCastException {
		return o.toString();
	}

	/**
	 * @see com.ellebex.superoperty.PropertyStringConverter#getEditorFactory()
	 */
	public UIEditorFactory getEditorFactory() {
		// Each call creates a new factory with the tooltip and a length limit of 10.
		return new StringEditorFactory(_tooltip, _maxLength);
	}

}
