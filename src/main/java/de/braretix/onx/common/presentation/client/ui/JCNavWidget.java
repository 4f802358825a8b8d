package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavWidget;

/**
 * The navigation entry of the common look: a {@link NavWidget} with the "jc-nav-widget" style.
 */
public class JCNavWidget extends NavWidget {

	public JCNavWidget() {
		super();
		addStyleName("jc-nav-widget");
	}

	/**
	 * Sets the text and the same text as tooltip, so a shortened entry can still be read in full.
	 */
	public void setTextAndTitle(final String text) {
		setText(text);
		setTitle(text);
	}
}
