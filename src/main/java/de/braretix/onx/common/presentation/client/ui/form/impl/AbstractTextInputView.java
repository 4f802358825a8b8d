/*
 * Wraps a text box or text area as an attribute input. The presenter is told getValue() whenever
 * the box fires a value change event, and getValue() maps blank text to null.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An attribute input on a text field. Blank text counts as no value.
 */
@ParametersAreNonnullByDefault
abstract class AbstractTextInputView implements DynamicAttributeInputView<String> {

	private final TextBoxBase _textBox;

	AbstractTextInputView(final Presenter<String> presenter, final TextBoxBase textBox) {
		_textBox = textBox;
		_textBox.addStyleName("input");
		_textBox.addValueChangeHandler(event -> presenter.onValueChanged(getValue()));
	}

	protected TextBoxBase getTextBox() {
		return _textBox;
	}

	@Override
	public void setValue(@Nullable final String value) {
		// Passing false keeps the value change event from firing, so the presenter hears only of
		// the user's changes; null empties the box.
		_textBox.setValue(value != null ? value : "", false);
	}

	@Override
	@CheckForNull
	public String getValue() {
		final String text = _textBox.getValue();
		// The text comes back untrimmed: "  ab " stays "  ab ", while "   " gives null.
		return text == null || text.trim().isEmpty() ? null : text;
	}

	@Override
	public Widget asWidget() {
		return _textBox;
	}
}
