/*
 * Edits one color theme attribute with a text box turned into the browser's color input, followed
 * by a label holding the attribute name. Values go in and out as strings, with null and the empty
 * string treated as the same value, and each change the user makes is reported to the presenter
 * through getValue.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Theme control for one color attribute: the browser's color picker next to the attribute name.
 * The value is the color as hex string, e.g. "#ffffff".
 */
public class ColorAttributeControl implements ThemeAttributeControl {

	private final FlowPanel _container = new FlowPanel();

	private final TextBox _colorInput = new TextBox();

	private final InlineLabel _name = new InlineLabel();

	/**
	 * Stays null until setPresenter is called.
	 */
	private Presenter _presenter = null;

	public ColorAttributeControl() {
		_container.addStyleName("theme-attribute-control");
		_container.addStyleName("color-attribute-control");
		// Setting the type attribute makes the browser render a color picker while the widget
		// still reads and writes a string.
		_colorInput.getElement().setAttribute("type", "color");
		_container.add(_colorInput);
		_container.add(_name);
		// Without a presenter a change is only kept in the input.
		_colorInput.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(final ValueChangeEvent<String> event) {
				if (_presenter != null) {
					_presenter.handleAttributeChanged(getValue());
				}
			}
		});
	}

	@Override
	public void setValue(@Nullable final String value) {
		// A null value is written as "", which getValue turns back into null, so null survives a
		// set and get.
		_colorInput.setValue(value != null ? value : "");
	}

	@Override
	@CheckForNull
	public String getValue() {
		final String value = _colorInput.getValue();
		// For example, "" gives null, while "#ff0000" is returned as it is.
		return value == null || value.isEmpty() ? null : value;
	}

	@Override
	public void setPresenter(final Presenter presenter) {
		_presenter = presenter;
	}

	@Override
	public void setName(final String name) {
		_name.setText(name);
		// The name also becomes the label's tooltip.
		_name.setTitle(name);
	}

	@Override
	public Widget asWidget() {
		return _container;
	}
}
