package de.braretix.onx.common.presentation.client.ui.input;

/**
 * Told the new value when the user picks or types one in a {@link ValueInput}.
 *
 * @param <T> type of the value
 */
public interface ValueChangeHandler<T> {

	void onSelect(T value);
}
