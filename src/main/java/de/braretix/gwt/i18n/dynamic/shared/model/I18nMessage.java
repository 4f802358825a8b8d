package de.braretix.gwt.i18n.dynamic.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A text that is translated where it is shown: it names the dictionary and the key of the text and holds the
 * arguments to put into the text's placeholders. Arguments that are texts themselves are held in their encoded form
 * (see I18nMessagesFactory#messageAsArgument).
 */
public class I18nMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _dictionaryName;

	private String _key;

	private ArrayList<String> _arguments;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public I18nMessage() {
	}

	public I18nMessage(@Nonnull final String dictionaryName, @Nonnull final String key,
			@Nonnull final List<String> arguments) {
		_dictionaryName = dictionaryName;
		_key = key;
		_arguments = new ArrayList<>(arguments);
	}

	/**
	 * @return the name of the dictionary that holds the text
	 */
	@Nonnull
	public String getDictionaryName() {
		return _dictionaryName;
	}

	/**
	 * @return the key of the text in its dictionary (the method name of the text interface)
	 */
	@Nonnull
	public String getKey() {
		return _key;
	}

	/**
	 * @return the arguments for the placeholders {0}, {1}, ... in order
	 */
	@Nonnull
	public List<String> getArguments() {
		return _arguments;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof I18nMessage)) {
			return false;
		}
		final I18nMessage other = (I18nMessage) obj;
		return Objects.equals(_dictionaryName, other._dictionaryName) && Objects.equals(_key, other._key)
				&& Objects.equals(_arguments, other._arguments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_dictionaryName, _key, _arguments);
	}

	@Override
	public String toString() {
		return _dictionaryName + "." + _key + _arguments;
	}
}
