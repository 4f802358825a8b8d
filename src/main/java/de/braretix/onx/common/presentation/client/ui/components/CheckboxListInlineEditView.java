/*
 * Shows the selected options as one comma-separated label and edits them with one check box per
 * option. setOptions rebuilds the check boxes from the option map and stores a copy of the
 * selection. When editing starts, resetEditor checks the stored options; on save,
 * getCheckedOptions collects the ticked ones, which become the new selection and label. Check
 * boxes and label follow the order of the option map, not that of the selection.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the texts of the selected options separated by commas; they are edited as a list of check
 * boxes, one per option.
 */
@ParametersAreNonnullByDefault
public class CheckboxListInlineEditView extends AbstractInlineEditView implements MultipleOptionsInlineEditView {

	private static final String SEPARATOR = ", ";

	private final Label _label;

	private final FlowPanel _checkBoxPanel;

	private final Map<String, CheckBox> _checkBoxesByOption = new LinkedHashMap<>();

	private Map<String, String> _labelsByOption = Collections.emptyMap();

	private Set<String> _selectedOptions = Collections.emptySet();

	/**
	 * @param required whether saving needs at least one selected option
	 */
	public CheckboxListInlineEditView(final Presenter presenter, final boolean required) {
		// A private constructor receives the label and panel so that both can go to the super
		// constructor as display and editor widgets and also be kept in fields.
		this(presenter, required, new Label(), new FlowPanel());
	}

	private CheckboxListInlineEditView(final Presenter presenter, final boolean required, final Label label,
			final FlowPanel checkBoxPanel) {
		super(presenter, required, label, checkBoxPanel);
		_label = label;
		_checkBoxPanel = checkBoxPanel;
		_label.addStyleName("inline-edit-value");
		_checkBoxPanel.addStyleName("inline-edit-checkboxes");
	}

	@Override
	public void setOptions(final Map<String, String> labelsByOption, final Set<String> selectedOptions) {
		_labelsByOption = new LinkedHashMap<>(labelsByOption);
		_checkBoxesByOption.clear();
		_checkBoxPanel.clear();
		for (final Map.Entry<String, String> option : _labelsByOption.entrySet()) {
			final CheckBox checkBox = new CheckBox(option.getValue());
			_checkBoxesByOption.put(option.getKey(), checkBox);
			_checkBoxPanel.add(checkBox);
		}
		// Selected options that are not keys of the map stay in the set but are never shown in the
		// label.
		showSelectedOptions(new LinkedHashSet<>(selectedOptions));
		stopEditing();
	}

	@Override
	public Set<String> getSelectedOptions() {
		return Collections.unmodifiableSet(_selectedOptions);
	}

	@Override
	protected void resetEditor() {
		for (final Map.Entry<String, CheckBox> entry : _checkBoxesByOption.entrySet()) {
			entry.getValue().setValue(_selectedOptions.contains(entry.getKey()));
		}
	}

	@Override
	protected boolean isEditorEmpty() {
		return getCheckedOptions().isEmpty();
	}

	@Override
	protected void takeEditorValue() {
		showSelectedOptions(getCheckedOptions());
	}

	private Set<String> getCheckedOptions() {
		final Set<String> checked = new LinkedHashSet<>();
		for (final Map.Entry<String, CheckBox> entry : _checkBoxesByOption.entrySet()) {
			// Boolean.TRUE.equals counts a null value as unchecked.
			if (Boolean.TRUE.equals(entry.getValue().getValue())) {
				checked.add(entry.getKey());
			}
		}
		return checked;
	}

	private void showSelectedOptions(final Set<String> selectedOptions) {
		_selectedOptions = selectedOptions;
		final List<String> labels = new ArrayList<>();
		for (final Map.Entry<String, String> option : _labelsByOption.entrySet()) {
			if (selectedOptions.contains(option.getKey())) {
				labels.add(option.getValue());
			}
		}
		// E.g. options a to "Red" and b to "Blue" with the selection {b, a} give "Red, Blue"; an
		// empty selection gives an empty label.
		_label.setText(String.join(SEPARATOR, labels));
	}
}
