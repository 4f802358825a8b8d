package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Drop-down of the options of a selection attribute. The first entry is empty and stands for no
 * value; each option is shown with its translation, or as it is when it has none.
 */
@ParametersAreNonnullByDefault
public class DropDownInputView implements DynamicAttributeInputView<String> {

	private final ListBox _listBox = new ListBox();

	public DropDownInputView(final Presenter<String> presenter, final SelectionInput input,
			final Map<String, SelectOptionMessage> valueTranslations) {
		_listBox.addStyleName("input");
		_listBox.addStyleName("dropdown-input");
		_listBox.addItem("", "");
		for (final String value : input.getValues()) {
			final SelectOptionMessage message = valueTranslations.get(value);
			_listBox.addItem(message != null ? message.name(value) : value, value);
		}
		_listBox.addChangeHandler(event -> presenter.onValueChanged(getValue()));
	}

	/**
	 * A value that is not one of the options selects the empty entry.
	 */
	@Override
	public void setValue(@Nullable final String value) {
		_listBox.setSelectedIndex(0);
		if (value == null) {
			return;
		}
		for (int i = 1; i < _listBox.getItemCount(); i++) {
			if (value.equals(_listBox.getValue(i))) {
				_listBox.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	@CheckForNull
	public String getValue() {
		final int index = _listBox.getSelectedIndex();
		return index > 0 ? _listBox.getValue(index) : null;
	}

	@Override
	public Widget asWidget() {
		return _listBox;
	}
}
