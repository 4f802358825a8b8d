/*
 * Profile-changed event that carries one person id; the changes publisher handles it by sending
 * that person's visible attributes to Kafka.
 */
package de.braretix.onx.profile.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.events.ProfileChangedEvent;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributesChangedEvent extends ProfileChangedEvent {
	public ProfileAttributesChangedEvent(final PersonId personId) {
		super(personId);
	}
}
