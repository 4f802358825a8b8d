/*
 * Shows a string in a label and edits it in a text box, on top of the inline edit base class;
 * Enter in the box calls save() and Escape calls cancel(). The value lives in _value, apart from
 * the box text: resetEditor copies it into the box, and takeEditorValue trims the box text into
 * it, storing null for blank text.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows a text that is edited in a text box. Enter saves, Escape cancels. A blank text counts as
 * no value.
 */
@ParametersAreNonnullByDefault
public class SingleValueInlineEditViewImpl extends AbstractInlineEditView implements SingleValueInlineEditView<String> {

	private final Label _label;

	private final TextBox _textBox;

	private String _value;

	/**
	 * @param required whether saving needs a non-blank text
	 */
	public SingleValueInlineEditViewImpl(final Presenter presenter, final boolean required) {
		this(presenter, required, new Label(), new TextBox());
	}

	/**
	 * Private so that the label and text box built by the public constructor reach both the super
	 * call and the fields as the same instances.
	 */
	private SingleValueInlineEditViewImpl(final Presenter presenter, final boolean required, final Label label,
			final TextBox textBox) {
		super(presenter, required, label, textBox);
		_label = label;
		_textBox = textBox;
		_label.addStyleName("inline-edit-value");
		_textBox.addKeyDownHandler(event -> {
			if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
				save();
			} else if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
				cancel();
			}
		});
	}

	@Override
	public void setValue(@Nullable final String value) {
		_value = value;
		_label.setText(value != null ? value : "");
		stopEditing();
	}

	@Override
	@CheckForNull
	public String getValue() {
		return _value;
	}

	@Override
	protected void startEditing() {
		super.startEditing();
		_textBox.setFocus(true);
		_textBox.selectAll();
	}

	@Override
	protected void resetEditor() {
		_textBox.setText(_value != null ? _value : "");
	}

	@Override
	protected boolean isEditorEmpty() {
		return _textBox.getText().trim().isEmpty();
	}

	@Override
	protected void takeEditorValue() {
		final String text = _textBox.getText().trim();
		// Example: "  ab " stores "ab"; "   " stores null and the label shows "", just as
		// setValue(null) does.
		_value = text.isEmpty() ? null : text;
		_label.setText(text);
	}
}
