/*
 * Keeps the shown HTML in _content and switches between the content panel and an edit panel
 * holding the text area and the notify check box; the button bar under both leads to startEditing,
 * save and cancel. startEditing creates the CKEditor through loadEditor and fills it, while
 * stopEditing destroys it and sets _editor to null, so a non-null _editor marks a live instance.
 * save reads the editor's HTML, closes it, keeps the HTML and passes it to the presenter; cancel
 * closes without touching _content. Detaching the view or a history change closes the editor
 * without saving.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.event.HistoryChangedEvent;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TextArea;

import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the HTML text with a button bar under it. Editing replaces the text by a CKEditor on a text
 * area; the editor instance is created when editing starts and destroyed when it ends. A change of
 * the page ends editing without saving.
 */
@ParametersAreNonnullByDefault
public class InlineEditorViewImpl extends Composite implements InlineEditorView
{
	private final JustEditorPluginHandler _pluginHandler;
	private final Presenter _presenter;
	private final boolean _editable;
	private final boolean _notificationsOptionEnabled;

	private final FlowPanel _container = new FlowPanel();
	private final HTML _contentPanel = new HTML();
	private final FlowPanel _editPanel = new FlowPanel();
	private final TextArea _textArea = new TextArea();
	private final CheckBox _notifyCheckBox = new CheckBox(I18nMediator.ALBUM.notifyOtherUsers());
	private final ButtonBarView _buttonBar;

	/**
	 * Starts empty so that getContent does not return null before the first setContent.
	 */
	private String _content = "";
	/**
	 * Null while no editor instance exists; the preloader's call of loadEditor leaves an instance
	 * in place while the edit panel is still hidden.
	 */
	private CKEditor _editor;

	public InlineEditorViewImpl(
		final EventManager eventManager,
		final JustEditorPluginHandler pluginHandler,
		final Presenter presenter,
		final boolean editable,
		final boolean notificationsOptionEnabled)
	{
		_pluginHandler = pluginHandler;
		_presenter = presenter;
		_editable = editable;
		_notificationsOptionEnabled = notificationsOptionEnabled;

		_buttonBar = new ButtonBarViewImpl(new ButtonBarView.Presenter()
		{
			@Override
			public void onEdit()
			{
				startEditing();
			}

			@Override
			public void onSave()
			{
				save();
			}

			@Override
			public void onCancel()
			{
				cancel();
			}
		});
		// Views that are not editable never show the buttons, and startEditing returns early for
		// them as well.
		_buttonBar.asWidget().setVisible(editable);

		_contentPanel.addStyleName("inline-editor-content");
		_editPanel.addStyleName("inline-editor-edit");
		_editPanel.add(_textArea);
		_notifyCheckBox.addStyleName("inline-editor-notify");
		// Without the option the box stays hidden and save ignores its value, so notifyMembers is
		// always false.
		_notifyCheckBox.setVisible(notificationsOptionEnabled);
		_editPanel.add(_notifyCheckBox);
		_editPanel.setVisible(false);

		_container.addStyleName("inline-editor");
		_container.add(_contentPanel);
		_container.add(_editPanel);
		_container.add(_buttonBar);
		initWidget(_container);

		// The listener is registered only while the view is attached, so detached views are not
		// kept by the event manager.
		final EventListener<HistoryChangedEvent> historyListener = event -> stopEditing();
		// On detach the editor is destroyed as well, so no CKEditor instance is left on a text
		// area that is no longer on the page.
		addAttachHandler(event -> {
			if (event.isAttached())
			{
				eventManager.registerListener(HistoryChangedEvent.class, historyListener);
			}
			else
			{
				eventManager.unregisterListener(HistoryChangedEvent.class, historyListener);
				stopEditing();
			}
		});
	}

	@Override
	public void setContent(final String html)
	{
		stopEditing();
		_content = html;
		_contentPanel.setHTML(html);
	}

	@Override
	public String getContent()
	{
		return _content;
	}

	@Override
	public void startEditing()
	{
		if (!_editable)
		{
			return;
		}
		// Each edit starts with the box unticked, whatever was chosen the last time.
		_notifyCheckBox.setValue(false);
		_contentPanel.setVisible(false);
		_editPanel.setVisible(true);
		loadEditor();
		// Needed even though loadEditor puts _content into the text area, because an instance left
		// from preloading was created on older text and loadEditor does not refill it.
		setEditorData(_editor, _content);
		_buttonBar.setEditMode(true);
	}

	@Override
	public void stopEditing()
	{
		if (_editor != null)
		{
			destroyEditor(_editor);
			_editor = null;
		}
		_editPanel.setVisible(false);
		_contentPanel.setVisible(true);
		_buttonBar.setEditMode(false);
	}

	/**
	 * Creates the editor instance on the text area if there is none yet, and binds the plugin
	 * handler to it.
	 */
	void loadEditor()
	{
		if (_editor == null)
		{
			_textArea.setText(_content);
			_editor = createEditor(_textArea.getElement());
			// The width is measured when the instance is created, not each time editing starts.
			_pluginHandler.bindToEditor(_editor, _container.getOffsetWidth());
		}
	}

	private void save()
	{
		// Save while not editing does nothing, and the presenter is not told.
		if (_editor == null)
		{
			return;
		}
		// Read before stopEditing, which destroys the instance the HTML comes from.
		final String html = getEditorData(_editor);
		final boolean notifyMembers =
			_notificationsOptionEnabled && Boolean.TRUE.equals(_notifyCheckBox.getValue());
		stopEditing();
		_content = html;
		_contentPanel.setHTML(html);
		// Called last, so the presenter sees a view that already shows the saved text.
		_presenter.onSave(html, notifyMembers);
	}

	private void cancel()
	{
		stopEditing();
		_presenter.onCancel();
	}

	/**
	 * Uses the global CKEDITOR of the host window; replace turns the text area into an editor and
	 * returns its instance.
	 */
	private static native CKEditor createEditor(final Element textArea) /*-{
		return $wnd.CKEDITOR.replace(textArea);
	}-*/;

	private static native String getEditorData(final CKEditor editor) /*-{
		return editor.getData();
	}-*/;

	private static native void setEditorData(final CKEditor editor, final String html) /*-{
		editor.setData(html);
	}-*/;

	private static native void destroyEditor(final CKEditor editor) /*-{
		editor.destroy();
	}-*/;
}
