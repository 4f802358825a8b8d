package de.braretix.onx.common.presentation.client.ui.editor.impl;

import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;

/**
 * Presenter of editor views that are not shown to the user, e.g. the one built for preloading:
 * nothing is saved.
 */
enum EmptyInlineEditorPresenter implements InlineEditorView.Presenter {
	INSTANCE;

	@Override
	public void onSave(final String html, final boolean notifyMembers)
	{
		// nothing to save for an editor nobody sees
	}

	@Override
	public void onCancel()
	{
		// nothing to give up for an editor nobody sees
	}
}
