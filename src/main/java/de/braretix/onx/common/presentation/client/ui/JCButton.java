package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;

/**
 * The button of the common look: a {@link Button} with the "jc-button" style.
 */
public class JCButton extends Button {

	private static final String STYLE = "jc-button";

	public JCButton() {
		super();
		addStyleName(STYLE);
	}

	public JCButton(final String text) {
		super(text);
		addStyleName(STYLE);
	}

	public JCButton(final String text, final ClickHandler handler) {
		super(text, handler);
		addStyleName(STYLE);
	}
}
