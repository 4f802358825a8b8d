/*
 * Implements both the single-value and the multiple-option view contracts with one label and no
 * editor, so a presenter can drive it like an editable view while nothing can be changed. The
 * label shows the text of whichever setter was called last, and the view holds no presenter to
 * call onSave on.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows a value, or the texts of the selected options separated by commas, without any way to
 * edit them.
 */
@ParametersAreNonnullByDefault
public class InlineEditReadOnlyEditView implements SingleValueInlineEditView<String>, MultipleOptionsInlineEditView {

	private static final String SEPARATOR = ", ";

	private final Label _label = new Label();

	private String _value;

	private Set<String> _selectedOptions = Collections.emptySet();

	public InlineEditReadOnlyEditView() {
		_label.addStyleName("inline-edit");
		_label.addStyleName("read-only");
	}

	@Override
	public void setValue(@Nullable final String value) {
		_value = value;
		// Null is shown as an empty label but kept as null, so getValue then returns null.
		_label.setText(value != null ? value : "");
	}

	@Override
	@CheckForNull
	public String getValue() {
		return _value;
	}

	@Override
	public void setOptions(final Map<String, String> labelsByOption, final Set<String> selectedOptions) {
		// The stored selection is a copy and may hold options missing from the map;
		// getSelectedOptions returns those, but the label leaves them out.
		_selectedOptions = new LinkedHashSet<>(selectedOptions);
		final List<String> labels = new ArrayList<>();
		for (final Map.Entry<String, String> option : labelsByOption.entrySet()) {
			if (selectedOptions.contains(option.getKey())) {
				labels.add(option.getValue());
			}
		}
		_label.setText(String.join(SEPARATOR, labels));
	}

	@Override
	public Set<String> getSelectedOptions() {
		return Collections.unmodifiableSet(_selectedOptions);
	}

	@Override
	public Widget asWidget() {
		return _label;
	}
}
