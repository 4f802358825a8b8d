package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.ui.SuggestOracle;

import javax.annotation.Nonnull;

/**
 * A suggestion that carries the data object it was made for, so a selection handler can act on the
 * object instead of the text.
 *
 * @param <T> the type of the data
 */
public class DataSuggestion<T> implements SuggestOracle.Suggestion {

	private final String _displayString;

	private final String _replacementString;

	private final T _data;

	/**
	 * @param displayString shown in the list of suggestions, as HTML if the oracle displays HTML
	 * @param replacementString put into the box when the suggestion is picked
	 */
	public DataSuggestion(@Nonnull final String displayString, @Nonnull final String replacementString,
			final T data) {
		_displayString = displayString;
		_replacementString = replacementString;
		_data = data;
	}

	@Override
	public String getDisplayString() {
		return _displayString;
	}

	@Override
	public String getReplacementString() {
		return _replacementString;
	}

	public T getData() {
		return _data;
	}
}
