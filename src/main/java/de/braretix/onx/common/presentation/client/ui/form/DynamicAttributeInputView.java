package de.braretix.onx.common.presentation.client.ui.form;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The input field of one dynamic attribute.
 *
 * @param <T> type of the attribute's value
 */
public interface DynamicAttributeInputView<T> extends IsWidget {

	/**
	 * Told each time the user changes the value of the field.
	 */
	interface Presenter<T> {

		void onValueChanged(@Nullable T value);
	}

	/**
	 * Shows the value without telling the presenter; null empties the field.
	 */
	void setValue(@Nullable T value);

	/**
	 * @return the value shown, null while the field is empty
	 */
	@CheckForNull
	T getValue();
}
