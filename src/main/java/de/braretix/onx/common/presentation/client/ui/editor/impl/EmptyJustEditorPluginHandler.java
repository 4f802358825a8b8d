package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;

/**
 * Plugin handler for editors that are not shown to the user, e.g. the one built for preloading:
 * it opens no popups and does not bind to the editor.
 */
enum EmptyJustEditorPluginHandler implements JustEditorPluginHandler {
	INSTANCE;

	@Override
	public void openPicSelectPopup(
		final String src,
		final String width,
		final String height,
		final String hspace,
		final String vspace,
		final String border,
		final String align,
		final String alt,
		final JavaScriptObject insertPicCallback,
		final JavaScriptObject cancelCallback)
	{
		// no popups for an editor nobody sees
	}

	@Override
	public void openLinkSelectPopup(
		final String oldHref,
		final JsArrayString anchors,
		final JavaScriptObject linkCallback,
		final JavaScriptObject cancelCallback)
	{
		// no popups for an editor nobody sees
	}

	@Override
	public void bindToEditor(final CKEditor editor, final int width)
	{
		// the editor's plugins are left without a handler
	}
}
