/*
 * Wraps a TextArea and a description label in one panel, with the label after the text area. Every
 * HasValue call is passed straight to the text area, so the value of this composite and its change
 * events are those of the text area.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;

import javax.annotation.Nullable;

/**
 * A text area with a description below it that tells what to enter. The value is the text of the
 * text area.
 */
public class TextAreaWithDescription extends Composite implements HasValue<String> {

	private final TextArea _textArea = new TextArea();

	private final Label _description = new Label();

	public TextAreaWithDescription() {
		// Without a description the label is hidden, because setDescription treats null like an
		// empty text.
		this(null);
	}

	public TextAreaWithDescription(@Nullable final String description) {
		final FlowPanel panel = new FlowPanel();
		panel.setStyleName("text-area-with-description");
		panel.add(_textArea);
		_description.setStyleName("description");
		panel.add(_description);
		// Called before initWidget; this works because it only touches the label, which already
		// exists from its field initializer.
		setDescription(description);
		initWidget(panel);
	}

	/**
	 * Null or empty hides the description.
	 */
	public void setDescription(@Nullable final String description) {
		_description.setText(description);
		_description.setVisible(description != null && !description.isEmpty());
	}

	@Override
	public String getValue() {
		return _textArea.getValue();
	}

	@Override
	public void setValue(@Nullable final String value) {
		_textArea.setValue(value);
	}

	@Override
	public void setValue(@Nullable final String value, final boolean fireEvents) {
		// fireEvents decides whether the handlers added through addValueChangeHandler hear this
		// change.
		_textArea.setValue(value, fireEvents);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<String> handler) {
		return _textArea.addValueChangeHandler(handler);
	}
}
