package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.DropdownTab;

/**
 * A bootstrap dropdown placed among the links of a tab bar, carrying the application's dropdown
 * style.
 */
public class JucoDropdownTab extends DropdownTab {

	private static final String STYLE_NAME = "juco-dropdown-tab";

	public JucoDropdownTab() {
		super();
		addStyleName(STYLE_NAME);
	}

	public JucoDropdownTab(final String caption) {
		super(caption);
		addStyleName(STYLE_NAME);
	}
}
