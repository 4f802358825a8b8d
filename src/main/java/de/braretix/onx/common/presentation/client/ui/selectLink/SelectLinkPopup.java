/*
 * Builds a modal dialog in which the selected index of a ListBox picks the link type. The
 * constructor fills the type and anchor lists, reads oldHref to preselect the type and text, and
 * wires the buttons; show then centres the dialog. submit checks the input for the chosen type. On
 * bad input it shows the error label and keeps the dialog open; otherwise it hides the dialog and
 * hands a SelectedLink to the callback.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Modal dialog in which the user enters a link: an address inside the application ("#token"), an
 * outside address, an e-mail address or an anchor of the edited text, its text, and whether it opens
 * in a new window. "Insert" hands the link to the callback; "Cancel" runs the cancel command.
 */
class SelectLinkPopup {

	/**
	 * These are list indexes and must match the order of the _type.addItem calls. The anchor entry
	 * is added only when anchors were passed, so index 3 can be selected only then.
	 */
	private static final int TYPE_INTERNAL = 0;
	private static final int TYPE_EXTERNAL = 1;
	private static final int TYPE_MAILTO = 2;
	private static final int TYPE_ANCHOR = 3;
	private static final String MAILTO = "mailto:";

	/**
	 * Not auto-hidden and modal, so only Insert or Cancel closes it.
	 */
	private final DialogBox _dialog = new DialogBox(false, true);
	private final ListBox _type = new ListBox();
	private final TextBox _href = new TextBox();
	private final TextBox _title = new TextBox();
	private final ListBox _anchors = new ListBox();
	private final CheckBox _newTab = new CheckBox();
	private final Label _error = new Label();
	private final WikiEditorConstants _i18n = I18nMediator.WIKI_EDITOR;
	@Nullable
	private final AsyncCallback<SelectedLink> _callback;
	@Nullable
	private final Command _cancelCallback;

	SelectLinkPopup(final ClientFactory clientFactory, @Nullable final EntityId currentEntityId,
			@Nullable final String oldHref, @Nullable final List<String> anchors,
			@Nullable final AsyncCallback<SelectedLink> callback, @Nullable final Command cancelCallback) {
		_callback = callback;
		_cancelCallback = cancelCallback;
		final BasicConstants basic = I18nMediator.BASIC_CONSTANTS;

		_type.addItem(_i18n.linkTypeInternal());
		_type.addItem(_i18n.linkTypeExternal());
		_type.addItem(_i18n.mailToLink());
		// Because of this empty-valued first entry, each anchor sits one index higher in the list
		// than in anchors, and submit reads the empty value as no choice.
		_anchors.addItem(_i18n.selectOptionalAnchor(), "");
		if (anchors != null && !anchors.isEmpty()) {
			_type.addItem(_i18n.linkTypeAnchor());
			for (final String anchor : anchors) {
				_anchors.addItem(anchor, anchor);
			}
		}
		_anchors.setVisible(false);
		_type.addChangeHandler(event -> _anchors.setVisible(_type.getSelectedIndex() == TYPE_ANCHOR));

		if (oldHref != null && !oldHref.isEmpty()) {
			if (oldHref.startsWith(MAILTO)) {
				_type.setSelectedIndex(TYPE_MAILTO);
				// The prefix is removed for editing; submit puts it back.
				_href.setText(oldHref.substring(MAILTO.length()));
			} else if (oldHref.startsWith("#") && anchors != null && anchors.contains(oldHref.substring(1))) {
				_type.setSelectedIndex(TYPE_ANCHOR);
				// setSelectedIndex fires no change event, so the handler above does not run and
				// the list is shown here.
				_anchors.setVisible(true);
				// Example: oldHref "#intro" with anchors ["top", "intro"] gives indexOf 1, plus 1
				// for the first entry, so index 2 is selected.
				_anchors.setSelectedIndex(anchors.indexOf(oldHref.substring(1)) + 1);
			} else {
				// A "#" value that matches no anchor preselects internal; any other text, with or
				// without a scheme, preselects external.
				_type.setSelectedIndex(oldHref.startsWith("#") ? TYPE_INTERNAL : TYPE_EXTERNAL);
				_href.setText(oldHref);
			}
		}
		_href.getElement().setAttribute("placeholder", basic.linkHref());
		_title.getElement().setAttribute("placeholder", basic.linkTitle());
		_error.addStyleName("error-message");
		_error.setVisible(false);

		final Button insert = new Button(_i18n.insertLink(), (com.google.gwt.event.dom.client.ClickHandler) event -> submit());
		final Button cancel = new Button(basic.cancel(), (com.google.gwt.event.dom.client.ClickHandler) event -> {
			// The dialog is hidden before the cancel command runs.
			_dialog.hide();
			if (_cancelCallback != null) {
				_cancelCallback.execute();
			}
		});

		final FlowPanel content = new FlowPanel();
		content.addStyleName("select-link-popup");
		content.add(new Label(_i18n.selectLinkType()));
		content.add(_type);
		content.add(_href);
		content.add(_anchors);
		content.add(_title);
		content.add(_newTab);
		content.add(_error);
		final FlowPanel buttons = new FlowPanel();
		buttons.addStyleName("buttons");
		buttons.add(insert);
		buttons.add(cancel);
		content.add(buttons);
		_dialog.setText(_i18n.selectLink());
		_dialog.setGlassEnabled(true);
		_dialog.setWidget(content);
	}

	void show() {
		_dialog.center();
		// Focus is set after center, once the dialog is showing.
		_href.setFocus(true);
	}

	private void submit() {
		final String input = _href.getText().trim();
		final String url;
		switch (_type.getSelectedIndex()) {
			case TYPE_EXTERNAL:
				if (!input.matches("^(https?|ftp)://[^\\s]+$")) {
					showError(_i18n.linkTypeExternalError());
					return;
				}
				url = input;
				break;
			case TYPE_MAILTO:
				if (!input.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
					showError(_i18n.linkTypeMailToError());
					return;
				}
				url = MAILTO + input;
				break;
			case TYPE_ANCHOR:
				// The anchor type takes the anchor list and ignores the text box; the empty first
				// entry counts as nothing chosen.
				final String anchor = _anchors.getSelectedValue();
				if (anchor == null || anchor.isEmpty()) {
					showError(_i18n.selectOptionalAnchor());
					return;
				}
				url = "#" + anchor;
				break;
			// Internal links: a missing "#" is added, so "page" and "#page" both give "#page".
			default:
				if (input.isEmpty()) {
					showError(_i18n.linkTypeInternalError());
					return;
				}
				url = input.startsWith("#") ? input : "#" + input;
		}
		// An empty title falls back to the URL as the link text.
		final String title = _title.getText().trim();
		// The dialog closes even when there is no callback to receive the link.
		_dialog.hide();
		if (_callback != null) {
			_callback.onSuccess(new SelectedLink(title.isEmpty() ? url : title, url, _newTab.getValue()));
		}
	}

	/**
	 * The message stays visible until a valid submit hides the dialog; a later type change does
	 * not clear it.
	 */
	private void showError(final String message) {
		_error.setText(message);
		_error.setVisible(true);
	}
}
