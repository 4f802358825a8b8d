package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * A place in the page that is filled later, e.g. when the widget for it has been loaded.
 */
public interface PlaceHolder {

	/**
	 * Puts the widget in the place of this place holder.
	 */
	void replace(IsWidget widget);
}
