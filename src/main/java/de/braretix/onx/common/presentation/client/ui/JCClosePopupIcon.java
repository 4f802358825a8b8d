package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;

import javax.annotation.Nonnull;

/**
 * The close icon in the caption of a dialog; a click closes the dialog without its action.
 */
public class JCClosePopupIcon extends Anchor {

	public JCClosePopupIcon(@Nonnull final NoActionCloseCallback closeCallback) {
		super();
		setStyleName("jc-close-popup-icon");
		setHref("javascript:;");
		setTitle("close");
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				event.preventDefault();
				closeCallback.hideWithoutAction();
			}
		});
	}
}
