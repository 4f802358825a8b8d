package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.HTMLPanel;

/**
 * The root panel of UiBinder templates of the common look: an {@link HTMLPanel} with the "ui-panel"
 * style.
 */
public class UIHtmlPanel extends HTMLPanel {

	private static final String STYLE = "ui-panel";

	public UIHtmlPanel(final String html) {
		super(html);
		addStyleName(STYLE);
	}

	public UIHtmlPanel(final SafeHtml safeHtml) {
		super(safeHtml);
		addStyleName(STYLE);
	}

	public UIHtmlPanel(final String tag, final String html) {
		super(tag, html);
		addStyleName(STYLE);
	}
}
