package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * A page of the normal width: an optional header above the content. Setting new content replaces
 * the old one, null clears it.
 */
public class JustBasePageImpl extends Composite implements JustBasePage {

	private final SimplePanel _header = new SimplePanel();

	protected final SimplePanel _contentPanel = new SimplePanel();

	public JustBasePageImpl() {
		final FlowPanel page = new FlowPanel();
		page.setStyleName("just-base-page");
		_header.setStyleName("just-base-page-header");
		_header.setVisible(false);
		page.add(_header);
		_contentPanel.setStyleName("just-base-page-content");
		page.add(_contentPanel);
		initWidget(page);
	}

	/**
	 * Fills the page with a header and the content; a null header leaves the page without one.
	 */
	protected void initWidget(final IsWidget header, final IsWidget content) {
		_header.setWidget(header);
		_header.setVisible(header != null);
		setContent(content);
	}

	@Override
	public void setContent(final IsWidget content) {
		_contentPanel.setWidget(content);
	}
}
