package de.braretix.onx.common.presentation.client.ui;

/**
 * A page that uses the whole width of the main area.
 */
public class JustPageExpanded extends JustBasePageImpl {

	public JustPageExpanded() {
		super();
		addStyleName("just-page-expanded");
	}
}
