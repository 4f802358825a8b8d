package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

/**
 * This event must be published when a {@link PersonDetails} was updated.
 */
public class PersonUpdatedEvent implements ServerEvent {

	/**
	 * Creates a {@link PersonUpdatedEvent} for a {@link PersonId}.
	 */
	public static final Function<PersonId, PersonUpdatedEvent> FROM_PERSON_ID = new NullPermeableFunction<>() {

		// Lets Guava transforms turn person ids into events, one event per id.
		@Override
		public PersonUpdatedEvent applySafe(final PersonId input) {
			return new PersonUpdatedEvent(input);
		}
	};

	private final PersonId _personId;

	/**
	 * @param personId
	 *            the {@link PersonId} of the {@link PersonDetails} that was updated
	 */
	public PersonUpdatedEvent(final PersonId personId) {
		// The person id is stored as given, without a null check.
		_personId = personId;
	}

	public PersonId getPersonId() {
		return _personId;
	}
}
