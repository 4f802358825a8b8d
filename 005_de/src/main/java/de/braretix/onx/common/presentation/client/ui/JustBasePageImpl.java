package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * A page of the normal width; setting new content replaces the old one, null clears it.
 */
public class JustBasePageImpl extends Composite implements JustBasePage {

	private final SimplePanel _content = new SimplePanel();

	public JustBasePageImpl() {
		_content.setStyleName("just-base-page");
		initWidget(_content);
	}

	@Override
	public void setContent(final IsWidget content) {
		_content.setWidget(content);
	}
}
