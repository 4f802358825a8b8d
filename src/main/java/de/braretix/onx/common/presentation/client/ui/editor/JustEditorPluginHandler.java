package de.braretix.onx.common.presentation.client.ui.editor;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import de.braretix.gwt.ckeditor.CKEditor;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Called from the editor's plugins to open the application's own popups. The callbacks are
 * JavaScript functions of the editor that take the user's choice.
 */
@ParametersAreNonnullByDefault
public interface JustEditorPluginHandler {

	/**
	 * Opens the picture selection for the picture with the given attributes.
	 */
	void openPicSelectPopup(
		String src,
		String width,
		String height,
		String hspace,
		String vspace,
		String border,
		String align,
		String alt,
		JavaScriptObject insertPicCallback,
		JavaScriptObject cancelCallback);

	/**
	 * Opens the link selection for the link with the given href; anchors are the names of the
	 * anchors in the edited text.
	 */
	void openLinkSelectPopup(
		String oldHref,
		JsArrayString anchors,
		JavaScriptObject linkCallback,
		JavaScriptObject cancelCallback);

	/**
	 * Makes the editor call this handler from its plugins.
	 *
	 * @param width the width of the editor in pixels
	 */
	void bindToEditor(CKEditor editor, int width);
}
