package de.braretix.onx.common.presentation.client;

import com.google.gwt.i18n.client.Dictionary;

import de.braretix.onx.common.presentation.shared.config.StringStartConfigurationField;

import java.util.MissingResourceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Reads the start configuration the server writes into the start page as the JavaScript object
 * "startConfig", keyed by field name.
 */
public final class GwtStartConfiguration {

	private static final String DICTIONARY_NAME = "startConfig";

	private GwtStartConfiguration() {
	}

	/**
	 * @return the value of the field, or null when the start page sets none
	 */
	@CheckForNull
	public static String get(@Nonnull final StringStartConfigurationField field) {
		try {
			final Dictionary dictionary = Dictionary.getDictionary(DICTIONARY_NAME);
			return dictionary.keySet().contains(field.getName()) ? dictionary.get(field.getName()) : null;
		} catch (final MissingResourceException e) {
			return null;
		}
	}
}
