package de.braretix.onx.container.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.shared.model.PersonDetails;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The outcome of adding persons to a selected person list: the whole new selection, how many
 * persons were new to it, and the requested page of the new selection.
 */
public class PersonSelectionChangeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private ImmutableSet<Person> _selection;
	private int _addedCount;
	private ListAndCount<PersonDetails> _page;

	/**
	 * For GWT serialization.
	 */
	@Deprecated
	public PersonSelectionChangeResult() {
	}

	public PersonSelectionChangeResult(@Nonnull final ImmutableSet<Person> selection, final int addedCount,
			@Nonnull final ListAndCount<PersonDetails> page) {
		_selection = selection;
		_addedCount = addedCount;
		_page = page;
	}

	@Nonnull
	public ImmutableSet<Person> getSelection() {
		return _selection;
	}

	public int getAddedCount() {
		return _addedCount;
	}

	@Nonnull
	public ListAndCount<PersonDetails> getPage() {
		return _page;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("selection", _selection)
				.add("addedCount", _addedCount)
				.add("page", _page)
				.toString();
	}
}
