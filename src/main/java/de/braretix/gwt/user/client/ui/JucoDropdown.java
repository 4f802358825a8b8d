package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.Dropdown;

/**
 * A bootstrap dropdown carrying the application's dropdown style; the no-argument constructor
 * lets UiBinder templates use it as their root.
 */
public class JucoDropdown extends Dropdown {

	private static final String STYLE_NAME = "juco-dropdown";

	public JucoDropdown() {
		super();
		addStyleName(STYLE_NAME);
	}

	public JucoDropdown(final String caption) {
		super(caption);
		addStyleName(STYLE_NAME);
	}
}
