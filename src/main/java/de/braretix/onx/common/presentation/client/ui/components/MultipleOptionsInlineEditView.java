package de.braretix.onx.common.presentation.client.ui.components;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An inline edit view of a choice among several options.
 */
@ParametersAreNonnullByDefault
public interface MultipleOptionsInlineEditView extends InlineEditView {

	/**
	 * Shows the options in the order of the map, keyed by option and valued by the text shown for
	 * it; the selected options are checked. An edit in progress is given up.
	 */
	void setOptions(Map<String, String> labelsByOption, Set<String> selectedOptions);

	/**
	 * @return the options last set or saved as selected
	 */
	@Nonnull
	Set<String> getSelectedOptions();
}
