/*
 * Edits one theme switch attribute with a check box in a styled panel, reading and writing the
 * value as the string "true" or "false"; each change the user makes is passed on to the presenter
 * as that string once a presenter has been set.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Theme control for one switch attribute: a check box labelled with the attribute name. The value
 * is "true" or "false".
 */
public class BooleanAttributeControl implements ThemeAttributeControl {

	private final FlowPanel _container = new FlowPanel();

	private final CheckBox _checkBox = new CheckBox();

	/**
	 * Stays null until setPresenter is called, and changes made before then are not reported.
	 */
	private Presenter _presenter = null;

	public BooleanAttributeControl() {
		_container.addStyleName("theme-attribute-control");
		_container.addStyleName("boolean-attribute-control");
		_container.add(_checkBox);
		_checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(final ValueChangeEvent<Boolean> event) {
				if (_presenter != null) {
					_presenter.handleAttributeChanged(getValue());
				}
			}
		});
	}

	/**
	 * A null value unchecks the box.
	 */
	@Override
	public void setValue(@Nullable final String value) {
		// Boolean.valueOf is true only for "true", in any case, so any other string, e.g. "yes",
		// unchecks the box.
		_checkBox.setValue(Boolean.valueOf(value));
	}

	@Override
	@Nonnull
	public String getValue() {
		// Boolean.TRUE.equals also maps a null check box value to "false", so the result is never
		// null.
		return String.valueOf(Boolean.TRUE.equals(_checkBox.getValue()));
	}

	@Override
	public void setPresenter(final Presenter presenter) {
		_presenter = presenter;
	}

	@Override
	public void setName(final String name) {
		_checkBox.setText(name);
		// The name is set as the title as well, so it also shows as a tooltip.
		_checkBox.setTitle(name);
	}

	@Override
	public Widget asWidget() {
		return _container;
	}
}
