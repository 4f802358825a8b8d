package de.braretix.gwt.i18n.dynamic.client;

import com.google.gwt.i18n.client.Dictionary;

import java.util.MissingResourceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the client implementations of the {@link DynamicI18n} interfaces. The texts are read
 * from the dictionary the host page declares for the interface. With a key prefix set, a method's
 * text is looked up under "prefix/method", the key the server writes for a dimension of the
 * interface.
 */
public abstract class AbstractDynamicI18n implements DynamicI18n {

	private static final String SEPARATOR = "/";

	private final String _dictionaryName;

	@CheckForNull
	private String _keyPrefix = null;

	/**
	 * @param dictionaryName
	 *            the name of the host page dictionary holding the texts
	 */
	protected AbstractDynamicI18n(@Nonnull final String dictionaryName) {
		_dictionaryName = dictionaryName;
	}

	/**
	 * @param keyPrefix
	 *            the dimension the texts are looked up for, null or empty for none
	 */
	public void setKeyPrefix(@Nullable final String keyPrefix) {
		_keyPrefix = keyPrefix;
	}

	/**
	 * The text of the method with its placeholders {0}, {1}, ... replaced by the arguments; the
	 * default value is used when the dictionary or the key is missing.
	 */
	@Nonnull
	protected String getText(@Nonnull final String methodName, @Nonnull final String defaultValue,
			@Nonnull final Object... arguments) {
		String text = lookup(getKey(methodName), defaultValue);
		for (int i = 0; i < arguments.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(arguments[i]));
		}
		return text;
	}

	@Nonnull
	private String getKey(@Nonnull final String methodName) {
		if (_keyPrefix == null || _keyPrefix.isEmpty()) {
			return methodName;
		}
		return _keyPrefix + SEPARATOR + methodName;
	}

	@Nonnull
	private String lookup(@Nonnull final String key, @Nonnull final String defaultValue) {
		try {
			final Dictionary dictionary = Dictionary.getDictionary(_dictionaryName);
			if (dictionary.keySet().contains(key)) {
				return dictionary.get(key);
			}
		} catch (final MissingResourceException e) {
			// no dictionary of that name in the host page
		}
		return defaultValue;
	}
}
