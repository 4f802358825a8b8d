package de.braretix.gwt.i18n.dynamic.client;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The locale of the client for the dynamic texts. One locale code can be declared as the code that
 * shows the property keys of the texts instead of the texts (for translators).
 */
public final class LocaleInfo {

	@CheckForNull
	private static String _displayPropertyKeysCode;

	private LocaleInfo() {
	}

	public static void setDisplayPropertyKeysCode(@CheckForNull final String code) {
		_displayPropertyKeysCode = code;
	}

	/**
	 * @return true if the current locale is the one showing property keys
	 */
	public static boolean isDisplayPropertyKeys() {
		return _displayPropertyKeysCode != null && _displayPropertyKeysCode.equals(getCurrentLocaleName());
	}

	/**
	 * @return the name of the locale the client was started with, e.g. "de"
	 */
	@Nonnull
	public static String getCurrentLocaleName() {
		return com.google.gwt.i18n.client.LocaleInfo.getCurrentLocale().getLocaleName();
	}
}
