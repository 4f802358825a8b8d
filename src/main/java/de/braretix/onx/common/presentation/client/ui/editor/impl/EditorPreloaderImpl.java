package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.google.gwt.user.client.ui.RootPanel;

import de.braretix.onx.common.presentation.client.ui.editor.EditorPreloader;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Preloads by opening an editor in a hidden view on the page. The view stays there, so the
 * editor's scripts and styles stay loaded.
 */
@ParametersAreNonnullByDefault
class EditorPreloaderImpl implements EditorPreloader
{

	private final InlineEditorViewImpl _view;

	private boolean _preloaded;

	EditorPreloaderImpl(final InlineEditorViewImpl view)
	{
		_view = view;
	}

	@Override
	public void preload()
	{
		if (_preloaded)
		{
			return;
		}
		_preloaded = true;
		_view.asWidget().setVisible(false);
		RootPanel.get().add(_view);
		_view.loadEditor();
	}
}
