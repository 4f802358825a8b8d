package de.braretix.onx.common.presentation.client.ui.editor;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows an HTML text in place and edits it in a rich text editor.
 */
@ParametersAreNonnullByDefault
public interface InlineEditorView extends IsWidget {

	interface Presenter {

		/**
		 * The user saved the edited text.
		 *
		 * @param notifyMembers whether the user chose to notify the members about the change;
		 *        always false without the notifications option
		 */
		void onSave(String html, boolean notifyMembers);

		/**
		 * The user gave up editing; the text shown before is shown again.
		 */
		void onCancel();
	}

	/**
	 * Shows the text; an edit in progress is given up.
	 */
	void setContent(String html);

	@Nonnull
	String getContent();

	/**
	 * Opens the editor on the text shown, if the view is editable.
	 */
	void startEditing();

	/**
	 * Closes the editor and shows the text again.
	 */
	void stopEditing();
}
