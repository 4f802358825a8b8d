/*
 * Builds ValueInput fields from GWT widgets. Each field sits in a panel above an error label, and
 * asWidget returns that panel, so showing, hiding and error styling act on both. A change event of
 * the field reads the current value through the subclass's get() and passes it to every registered
 * ValueChangeHandler. Text fields hold their text as it is; the drop-down holds the index of the
 * selected option.
 */
package de.braretix.onx.common.presentation.client.ui.input;

import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Factory for the plain {@link ValueInput}s: text box, text area and drop-down list.
 */
@ParametersAreNonnullByDefault
public final class ValueInputs {

	/**
	 * Style name added to the panel while an error shows, and removed by clearErrors.
	 */
	private static final String ERROR_STYLE = "error";

	private ValueInputs() {
	}

	/**
	 * A one-line text field with the given placeholder; prefill, if not null, is its initial text.
	 */
	@Nonnull
	public static ValueInput<String> createTextBox(@Nullable final String placeholder, @Nullable final String prefill) {
		final TextBox textBox = new TextBox();
		setPlaceholder(textBox, placeholder);
		if (prefill != null) {
			textBox.setText(prefill);
		}
		return new TextValueInput(textBox);
	}

	/**
	 * A multi-line text field with the given placeholder.
	 */
	@Nonnull
	public static ValueInput<String> createTextTextarea(@Nullable final String placeholder) {
		final TextArea textArea = new TextArea();
		setPlaceholder(textArea, placeholder);
		return new TextValueInput(textArea);
	}

	/**
	 * A drop-down list of the options; its value is the index of the selected option.
	 */
	@Nonnull
	public static ValueInput<Integer> createDropdown(final String... options) {
		final ListBox listBox = new ListBox();
		// Options keep their order, so option i of the arguments has index i; there is no empty
		// entry that stands for no value.
		for (final String option : options) {
			listBox.addItem(option);
		}
		return new DropdownValueInput(listBox);
	}

	private static void setPlaceholder(final Widget widget, @Nullable final String placeholder) {
		if (placeholder != null) {
			// Sets the HTML placeholder attribute, so the browser shows the hint while the field
			// is empty.
			widget.getElement().setAttribute("placeholder", placeholder);
		}
	}

	/**
	 * The field and its error label in one panel; handlers are told the value on every change event
	 * of the field.
	 */
	private abstract static class AbstractValueInput<T, W extends FocusWidget & HasChangeHandlers> implements ValueInput<T> {

		protected final W _field;
		private final FlowPanel _panel = new FlowPanel();
		private final Label _errorLabel = new Label();
		private final List<ValueChangeHandler<T>> _handlers = new ArrayList<>();

		AbstractValueInput(final W field) {
			_field = field;
			_field.addStyleName("input");
			_errorLabel.addStyleName("error-message");
			_errorLabel.setVisible(false);
			_panel.add(_field);
			_panel.add(_errorLabel);
			// This is the field's DOM change event, which text fields fire when the user leaves
			// them after editing and the list fires when the selection changes.
			_field.addChangeHandler(event -> fireChange());
		}

		private void fireChange() {
			final T value = get();
			// Loops over a copy, so a handler can remove its own registration while it is being
			// told without breaking the loop.
			for (final ValueChangeHandler<T> handler : new ArrayList<>(_handlers)) {
				handler.onSelect(value);
			}
		}

		@Override
		public HandlerRegistration addChangeHandler(final ValueChangeHandler<T> handler) {
			_handlers.add(handler);
			// Removes one occurrence; a handler added twice is told twice and needs both of its
			// registrations removed.
			return () -> _handlers.remove(handler);
		}

		@Override
		public void setFocus(final boolean focus) {
			_field.setFocus(focus);
		}

		@Override
		public void error(final String msg) {
			_errorLabel.setText(msg);
			_errorLabel.setVisible(true);
			_panel.addStyleName(ERROR_STYLE);
		}

		@Override
		public void clearErrors() {
			_errorLabel.setText("");
			_errorLabel.setVisible(false);
			_panel.removeStyleName(ERROR_STYLE);
		}

		@Override
		public void setVisible(final boolean visible) {
			_panel.setVisible(visible);
		}

		@Override
		public void setEnabled(final boolean enabled) {
			_field.setEnabled(enabled);
		}

		@Override
		public Widget asWidget() {
			return _panel;
		}
	}

	private static final class TextValueInput extends AbstractValueInput<String, TextBoxBase> {

		TextValueInput(final TextBoxBase field) {
			super(field);
		}

		@Override
		public String get() {
			// Returns the text untrimmed; an empty field gives "".
			return _field.getText();
		}

		@Override
		public void set(@Nullable final String value) {
			_field.setText(value == null ? "" : value);
		}
	}

	private static final class DropdownValueInput extends AbstractValueInput<Integer, ListBox> {

		DropdownValueInput(final ListBox field) {
			super(field);
		}

		@Override
		public Integer get() {
			final int index = _field.getSelectedIndex();
			// A selected index of -1 means no option is selected and gives null; set(null)
			// produces that state.
			return index < 0 ? null : index;
		}

		@Override
		public void set(@Nullable final Integer value) {
			_field.setSelectedIndex(value == null ? -1 : value);
		}
	}
}
