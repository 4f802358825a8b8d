package de.braretix.gwt.user.client.ui.tabs;

import com.google.gwt.event.dom.client.ClickHandler;

import javax.annotation.Nonnull;

/**
 * One entry of the "add" menu of a {@link TabbedView}.
 */
public class DropdownTabData {

	final String _title;

	final ClickHandler _clickHandler;

	public DropdownTabData(@Nonnull final String title, @Nonnull final ClickHandler clickHandler) {
		_title = title;
		_clickHandler = clickHandler;
	}
}
