package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * A panel that stands in for a widget until it is replaced; replacing again swaps the widget.
 */
public class PlaceHolderPanel extends SimplePanel implements PlaceHolder {

	public PlaceHolderPanel() {
		super();
		setStyleName("place-holder");
	}

	@Override
	public void replace(final IsWidget widget) {
		setWidget(widget);
	}
}
