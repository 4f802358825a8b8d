/*
 * Adds a person chosen in the person search to the shared receiver list and reloads the pager page
 * so the new entry shows up; a person already in the list is ignored.
 */
package de.braretix.onx.container.presentation.client.presenter.recommendastask;

import de.braretix.onx.common.presentation.client.ui.input.ValueChangeHandler;
import de.braretix.onx.common.presentation.client.ui.input.ValueInput;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.recommendastask.EditablePager;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PersonSelectHandler implements ValueChangeHandler<PersonId> {
	private final EditablePager _pager;
	private final List<PersonId> _receivers;
	private final ValueInput<Integer> _typeSelector;

	public PersonSelectHandler(final ValueInput<Integer> typeSelector,
					final List<PersonId> receivers, final EditablePager pager) {
		_typeSelector = typeSelector;
		_receivers = receivers;
		_pager = pager;
	}

	@Override
	public void onSelect(final PersonId selectedPerson) {
		// The receiver-type dropdown is the input that shows the empty-receivers error, so any
		// pick clears it, even a duplicate.
		_typeSelector.clearErrors();

		// A list lookup is used because the receivers are kept as an ordered list; this check
		// keeps each person in it once.
		if (_receivers.contains(selectedPerson)) {
			return;
		}
		_receivers.add(selectedPerson);
		_pager.refreshPage();
	}
}
