package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A box with a header and a content area. The header holds the label on the left and the action
 * icons on the right, in the order they were added.
 */
public class InfoBoxWidget extends Composite {

	private final SimplePanel _label = new SimplePanel();

	private final FlowPanel _actions = new FlowPanel();

	private final SimplePanel _content = new SimplePanel();

	public InfoBoxWidget() {
		final FlowPanel box = new FlowPanel();
		box.setStyleName("info-box");

		final FlowPanel header = new FlowPanel();
		header.setStyleName("info-box-header");
		_label.setStyleName("info-box-label");
		header.add(_label);
		_actions.setStyleName("info-box-actions");
		header.add(_actions);
		box.add(header);

		_content.setStyleName("info-box-content");
		box.add(_content);

		initWidget(box);
	}

	public void setLabel(@Nullable final String label) {
		setLabel(new Label(label));
	}

	/**
	 * Replaces the label; null removes it.
	 */
	public void setLabel(@Nullable final Widget label) {
		_label.setWidget(label);
	}

	/**
	 * Replaces the content; null removes it.
	 */
	public void setContent(@Nullable final IsWidget content) {
		_content.setWidget(content);
	}

	public void addAction(@Nonnull final IsWidget action) {
		_actions.add(action);
	}

	/**
	 * Adds an icon with the tooltip to the actions; a click on it runs the handler.
	 */
	@Nonnull
	public IconAnchor addActionIcon(@Nonnull final IconType iconType, @Nonnull final ClickHandler handler,
			@Nullable final String title) {
		final IconAnchor icon = new IconAnchor();
		icon.setIcon(iconType);
		icon.setTitle(title);
		icon.addStyleName("info-box-action");
		icon.addClickHandler(handler);
		addAction(icon);
		return icon;
	}

	public void clearActions() {
		_actions.clear();
	}
}
