package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

/**
 * SimpleStringConverter, der nur Java-Klassennamen akzeptiert und, falls
 * konfiguriert, nur Namen von Klassen, die zur konfigurierten Klasse
 * zuweisbar sind.
 */
public class JavaClassNameConverter extends SimpleStringConverter {

	/**
	 * Standard: Laenge 0 bis 512, nicht null
	 */
	public JavaClassNameConverter() {
		// Length 0 to 512; null is not allowed.
		super(0, 512, false);
	}

	private Class<?> _assignableTarget;

	/**
	 * setzt eine Konfiguration, die den Namen einer Klasse enthaelt,
	 * zu der alle gueltigen Klassen zuweisbar sein muessen.
	 *
	 * @param config
	 *            Klassenname
	 * @throws IllegalArgumentException
	 *             nicht gefundene Klasse
	 *
	 * @see java.lang.Class#isAssignableFrom(Class)
	 */
	public void setConfiguration(String config) {
		// A null or empty config removes the target type, so any loadable class passes.
		if (config != null && config.length() > 0) {
			try {
				_assignableTarget = Class.forName(config);
			} catch (ClassNotFoundException e) {
				// The cause is appended as text, not chained.
				throw new IllegalArgumentException("Konfiguration falsch: " + e);
			}
		} else {
			_assignableTarget = null;
		}
	}

	/**
	 * Prueft, ob im storeString eine Klasse gemaess Konfiguration ist.
	 *
	 * @param storeString
	 *            entspricht einem Klassennamen
	 * @throws IllegalArgumentException
	 *             <ul>
	 *             <li>kein gueltiger Klassenname (Syntax)</li>
	 *             <li>keine Klasse mit diesem Namen</li>
	 *             <li>die Klasse ist nicht assignable zur konfigurierten
	 *             Zielklasse</li>
	 *             </ul>
	 */
	public String checkValid(String storeString) throws IllegalArgumentException {
		// The superclass checks run first, and their result is ignored, so the name is trimmed
		// here.
		super.checkValid(storeString);
		String className = storeString.trim();
		Class<?> cls = null;
		try {
			// Class.forName also initializes the class, so its static initializers run during
			// validation.
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Eine Klasse mit Namen '" + className + "' kann nicht geladen werden");
		}
		if (_assignableTarget != null) {
			if (!_assignableTarget.isAssignableFrom(cls)) {
				throw new IllegalArgumentException("Die Klasse '" + className + "' ist '" + _assignableTarget
						+ "' nicht zuweisbar");
			}
		}
		// Stores the loaded class's own name, e.g. the binary name with '$' for nested classes.
		return cls.getName();
	}

	/**
	 * liefert den Editor fuer JavaClasses. optional wird die Konfiguration
	 * ausgewertet, um den Hinweistext zu ergaenzen.
	 *
	 * @see com.ellebex.superoperty.converter.SimpleStringConverter#createEditorFactory()
	 */
	protected UIEditorFactory createEditorFactory() {
		String msg = "Java Klasse";
		if (_assignableTarget != null) {
			msg += ", zuweisbar zu " + _assignableTarget.getName();
		}
		// The hint names the target type only when one is configured.
		return new StringEditorFactory(msg, _maxLength);
	}

}
