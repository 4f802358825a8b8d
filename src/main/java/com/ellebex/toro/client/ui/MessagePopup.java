package com.ellebex.toro.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;

import com.ellebex.toro.client.mediator.I18nMediator;

/**
 * A dialog showing one message with an OK button. The message type decides its look: 1 is an
 * error, 2 an information, 3 a success; other values show a plain message.
 */
public class MessagePopup extends JCDialogBox {

	public static final int TYPE_ERROR = 1;
	public static final int TYPE_INFO = 2;
	public static final int TYPE_SUCCESS = 3;

	private static final String[] TYPE_STYLES = { "message-popup-plain", "message-popup-error",
			"message-popup-info", "message-popup-success" };

	private int _type = 0;

	public MessagePopup(final boolean autoHide, final boolean modal) {
		super(autoHide, modal);
		addStyleName("message-popup");
		addButton(new JCButton(I18nMediator.BASIC_CONSTANTS.ok(), new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				hide();
			}
		}));
	}

	public void setType(final int type) {
		removeStyleName(TYPE_STYLES[_type]);
		_type = type >= 0 && type < TYPE_STYLES.length ? type : 0;
		addStyleName(TYPE_STYLES[_type]);
	}

	/**
	 * The message is shown as HTML.
	 */
	public void setMessage(final String message) {
		setContent(new HTML(message));
	}

	public void setMessage(final Widget message) {
		setContent(message);
	}
}
