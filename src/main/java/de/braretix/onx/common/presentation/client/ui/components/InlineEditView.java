package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * Shows a value on the page that the user can edit in place. The view switches between showing
 * and editing itself; the presenter is told when the user saves, and reads the new value from the
 * view.
 */
public interface InlineEditView extends IsWidget {

	interface Presenter {

		/**
		 * The user saved the value entered in the view.
		 */
		void onSave();
	}
}
