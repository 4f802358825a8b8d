/*
 * Signals that the visibilities of one profile changed, carrying only that profile's identifier as
 * a server event.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

/**
 * Event published after the visibilities of a profile were changed
 */
public class ProfileVisibilitiesChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {

	private final ProfileId _profileId;

	public ProfileVisibilitiesChangedEvent(final ProfileId profileId) {
		// The identifier goes to the base constructor as well as into the field the getter reads.
		super(profileId);

		_profileId = profileId;
	}

	public ProfileId getProfileId() {
		return _profileId;
	}
}
