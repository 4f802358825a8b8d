package de.braretix.gwt.i18n.dynamic.client;

import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.Dictionary;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.annotation.Nonnull;

/**
 * Translates an {@link I18nMessage} on the client: the text is read from the dictionary the host
 * page declares for the message's dictionary name, and its placeholders {0}, {1}, ... are replaced
 * by the arguments. An argument that is an encoded message itself is translated first.
 */
public final class I18nMessageUtil {

	private static final String ENCODED_PREFIX = "i18n:";

	private static final String SEPARATOR = ":";

	private I18nMessageUtil() {
	}

	@Nonnull
	public static String resolveMessage(@Nonnull final I18nMessage message) {
		String text = lookup(message.getDictionaryName(), message.getKey());
		final List<String> arguments = message.getArguments();
		for (int i = 0; i < arguments.size(); i++) {
			text = text.replace("{" + i + "}", resolveArgument(arguments.get(i)));
		}
		return text;
	}

	/**
	 * The text of the key, else the text of the lower case key, else the key itself when the
	 * dictionary or the text is missing.
	 */
	@Nonnull
	private static String lookup(final String dictionaryName, final String key) {
		try {
			final Dictionary dictionary = Dictionary.getDictionary(dictionaryName);
			if (dictionary.keySet().contains(key)) {
				return dictionary.get(key);
			}
			final String lowerCaseKey = key.toLowerCase();
			if (dictionary.keySet().contains(lowerCaseKey)) {
				return dictionary.get(lowerCaseKey);
			}
		} catch (final MissingResourceException e) {
			// no dictionary of that name in the host page
		}
		return key;
	}

	@Nonnull
	private static String resolveArgument(final String argument) {
		if (argument == null || !argument.startsWith(ENCODED_PREFIX)) {
			return argument == null ? "null" : argument;
		}
		final String[] parts = argument.substring(ENCODED_PREFIX.length()).split(SEPARATOR, -1);
		if (parts.length < 2) {
			return argument;
		}
		final List<String> arguments = new ArrayList<>();
		for (int i = 2; i < parts.length; i++) {
			arguments.add(URL.decodeQueryString(parts[i]));
		}
		return resolveMessage(new I18nMessage(URL.decodeQueryString(parts[0]), URL.decodeQueryString(parts[1]),
				arguments));
	}
}
