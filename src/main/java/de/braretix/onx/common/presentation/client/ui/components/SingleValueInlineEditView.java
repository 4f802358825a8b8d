package de.braretix.onx.common.presentation.client.ui.components;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * An inline edit view of one value.
 *
 * @param <T> type of the value
 */
public interface SingleValueInlineEditView<T> extends InlineEditView {

	/**
	 * Shows the value; an edit in progress is given up.
	 */
	void setValue(@Nullable T value);

	/**
	 * @return the value last set or saved, null if there is none
	 */
	@CheckForNull
	T getValue();
}
