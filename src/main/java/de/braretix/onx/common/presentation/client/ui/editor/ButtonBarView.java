package de.braretix.onx.common.presentation.client.ui.editor;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The buttons of an editor: edit while showing, save and cancel while editing.
 */
public interface ButtonBarView extends IsWidget {

	interface Presenter {

		void onEdit();

		void onSave();

		void onCancel();
	}

	void setEditMode(boolean editing);
}
