package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.DropdownButton;

/**
 * A bootstrap dropdown button carrying the application's dropdown style.
 */
public class JucoDropdownButton extends DropdownButton {

	private static final String STYLE_NAME = "juco-dropdown-button";

	public JucoDropdownButton() {
		super();
		addStyleName(STYLE_NAME);
	}

	public JucoDropdownButton(final String caption) {
		super(caption);
		addStyleName(STYLE_NAME);
	}
}
