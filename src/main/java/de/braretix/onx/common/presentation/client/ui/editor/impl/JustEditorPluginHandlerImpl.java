/*
 * Connects a CKEditor instance to GWT-side popups. bindToEditor records the width and hands this
 * handler to native code through setupApi, so the editor can call back into the handler.
 * openLinkSelectPopup filters the anchor names, shows the link selection popup, and reports either
 * the chosen link or a cancellation through JavaScript callbacks from the editor. The current
 * entity id is captured as a string once, at construction.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.ellebex.toro.util.client.JavascriptUtil;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;
import de.braretix.onx.common.presentation.client.ui.selectLink.SelectLinkMediator;
import de.braretix.onx.common.presentation.client.ui.selectLink.SelectedLink;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustEditorPluginHandlerImpl implements JustEditorPluginHandler
{
	private final ClientFactory _clientFactory;
	private final GlobalId _editorParentId;
	private int _editorWidth;
	private final String _entityId;

	public JustEditorPluginHandlerImpl(
		final ClientFactory clientFactory,
		final GlobalId parentId)
	{
		_clientFactory = clientFactory;
		_editorParentId = parentId;
		final EntityId currentEntityId =
			clientFactory.entityFactory().getCurrentEntityId();
		// The id is read once; if no entity is current it becomes an empty string, and later
		// entity changes do not update it.
		_entityId = currentEntityId != null ? currentEntityId.asString() : "";
	}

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
	}

	@Override
	public void openLinkSelectPopup(
		final String oldHref,
		final JsArrayString anchors,
		final JavaScriptObject linkCallback,
		final JavaScriptObject cancelCallback)
	{
		// blank anchor names are skipped
		final List<String> anchorList = new ArrayList<String>();
		// Example: anchors "top", "  ", "end" give the list "top", "end"; names that are kept are
		// stored untrimmed.
		for (int i = 0; i < anchors.length(); i++)
		{
			if (!anchors.get(i).trim().equals(""))
			{
				anchorList.add(anchors.get(i));
			}
		}
		AsyncCallback<SelectedLink> selectCallback;
		selectCallback = new AsyncCallback<SelectedLink>()
		{
			@Override
			public void onSuccess(final SelectedLink link)
			{
				// With no link callback, a selection has no effect. Otherwise the callback gets
				// title, URL and a target that is "_blank" for a new tab and empty otherwise.
				if (linkCallback != null)
				{
					JavascriptUtil.execute(
						linkCallback,
						link.getTitle(),
						link.getUrl(),
						link.isOpenInNewTab() ? "_blank" : "");
				}
			}

			@Override
			public void onFailure(final Throwable caught)
			{
			}
		};
		// The second argument is passed as null; the old href and the filtered anchors prefill the
		// popup.
		SelectLinkMediator
			.getInstance()
			.showLinkPopup(
				_clientFactory,
				null,
				oldHref,
				anchorList,
				selectCallback,
				new Command()
				{
					@Override
					public void execute()
					{
						// Cancelling the popup runs the editor's cancel callback with no
						// arguments.
						JavascriptUtil.execute0(cancelCallback);
					}
				});
	}

	@Override
	public void bindToEditor(final CKEditor editor, final int width)
	{
		// The width is stored before the native wiring runs.
		_editorWidth = width;
		setupApi(editor, JustEditorPluginHandlerImpl.this);
	}

	// Connects the editor to this handler in native code.
	private native void setupApi(
		final CKEditor editor,
		final JustEditorPluginHandlerImpl handler);

}
