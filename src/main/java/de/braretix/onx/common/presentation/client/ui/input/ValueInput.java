package de.braretix.onx.common.presentation.client.ui.input;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.CheckForNull;

/**
 * A form field holding one value of type T, with an error message slot under it.
 *
 * @param <T> type of the value
 */
public interface ValueInput<T> extends IsWidget {

	/**
	 * @return the current value, null while the field has none
	 */
	@CheckForNull
	T get();

	void set(T value);

	HandlerRegistration addChangeHandler(ValueChangeHandler<T> handler);

	void setFocus(boolean focus);

	/**
	 * Shows the message as the field's error.
	 */
	void error(String msg);

	/**
	 * Removes a message shown by {@link #error(String)}.
	 */
	void clearErrors();

	void setVisible(boolean visible);

	void setEnabled(boolean enabled);
}
