/*
 * Implements the editor factory on top of a ClientFactory, which provides the event manager,
 * logger and entity context. Most methods build a new object on each call. The preloader and lock
 * manager are created on first request and then reused. Inline editor views get a fresh plugin
 * handler for their parent id through getEditorPluginHandler.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.CheckboxListInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.InlineEditReadOnlyEditView;
import de.braretix.onx.common.presentation.client.ui.components.InlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.MultipleOptionsInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditViewImpl;
import de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.EditorPreloader;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;
import de.braretix.onx.common.presentation.client.ui.editor.LockManager;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EditorClientFactoryImpl implements EditorClientFactory
{
	private final ClientFactory _clientFactory;
	/**
	 * Null until the first getEditorPreloader call, then reused.
	 */
	private EditorPreloader _editorPreloader;
	/**
	 * Null until the first lockManager call, then reused.
	 */
	private LockManager _lockManager;

	public EditorClientFactoryImpl(final ClientFactory clientFactory)
	{
		_clientFactory = clientFactory;
	}

	@Override
	public InlineEditorView getInlineEditorView(
		final InlineEditorView.Presenter presenter,
		final GlobalId parentId,
		final boolean editable,
		final boolean notificationsOptionEnabled)
	{
		// Each call creates both a new view and a new plugin handler bound to parentId.
		return new InlineEditorViewImpl(
			_clientFactory.eventManager(),
			getEditorPluginHandler(parentId),
			presenter,
			editable,
			notificationsOptionEnabled);
	}

	@Override
	public JustEditorPluginHandler getEditorPluginHandler(
		final GlobalId parentId)
	{
		return new JustEditorPluginHandlerImpl(_clientFactory, parentId);
	}

	@Override
	public EditorPreloader getEditorPreloader()
	{
		if (_editorPreloader == null)
		{
			// The preloaded view uses empty plugin handler and presenter instances and false for
			// both flags, so it is not tied to any entity or presenter.
			_editorPreloader =
				new EditorPreloaderImpl(new InlineEditorViewImpl(
					_clientFactory.eventManager(),
					EmptyJustEditorPluginHandler.INSTANCE,
					EmptyInlineEditorPresenter.INSTANCE,
					false,
					false));
		}
		return _editorPreloader;
	}

	@Override
	public LockManager lockManager()
	{
		if (_lockManager == null)
		{
			// A single lock manager, logging through the client logger, is shared by all callers
			// of this factory.
			_lockManager = new LockManager(_clientFactory.clientLogger());
		}
		return _lockManager;
	}

	@Override
	public ButtonBarView getButtonBarView(
		final de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView.Presenter presenter)
	{
		return new ButtonBarViewImpl(presenter);
	}

	@Override
	public SingleValueInlineEditView<String> getEntityTitleInlineEditView(
		final de.braretix.onx.common.presentation.client.ui.components.InlineEditView.Presenter presenter)
	{
		// Differs from the section heading view only in the true flag passed here.
		return new SingleValueInlineEditViewImpl(presenter, true);
	}

	@Override
	public SingleValueInlineEditView<String> getReadOnlyView()
	{
		// The same read-only class serves both this method and getMultiOptionsReadOnlyView, with a
		// new instance per call.
		return new InlineEditReadOnlyEditView();
	}

	@Override
	public SingleValueInlineEditView<String> getMultiWikiSectionHeadingView(
		final de.braretix.onx.common.presentation.client.ui.components.InlineEditView.Presenter presenter)
	{
		return new SingleValueInlineEditViewImpl(presenter, false);
	}

	@Override
	public MultipleOptionsInlineEditView getMultiWikiSectionVisibilitiesView(
		final de.braretix.onx.common.presentation.client.ui.components.InlineEditView.Presenter presenter)
	{
		// Section visibilities are edited as a checkbox list, built with the false flag.
		return new CheckboxListInlineEditView(presenter, false);
	}

	@Override
	public MultipleOptionsInlineEditView getMultiOptionsReadOnlyView()
	{
		return new InlineEditReadOnlyEditView();
	}
}
