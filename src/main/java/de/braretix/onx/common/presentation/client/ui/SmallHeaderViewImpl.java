/*
 * Builds a bar holding one label and shows the page title in it, both as the label's text and as
 * its hover tooltip.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * The small header as a bar with the breadcrumb in it.
 */
public class SmallHeaderViewImpl extends Composite implements SmallHeaderView {

	private final Label _breadcrumb = new Label();

	public SmallHeaderViewImpl() {
		final FlowPanel header = new FlowPanel();
		header.setStyleName("small-header");
		_breadcrumb.setStyleName("small-header-breadcrumb");
		header.add(_breadcrumb);
		initWidget(header);
	}

	@Override
	public void setBreadcrumb(final String title) {
		_breadcrumb.setText(title);
		// The title attribute repeats the text so that the full title also shows as a tooltip on
		// hover.
		_breadcrumb.setTitle(title);
	}
}
