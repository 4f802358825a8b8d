/*
 * Update event keyed by the profile id whose contacts changed. `accept` sends it to the visitor's
 * `visitContact`, so visitors handle it apart from other update events.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The contacts of a profile changed.
 */
@ParametersAreNonnullByDefault
public class ContactUpdateEvent extends UpdateEvent<ProfileId> {

    public ContactUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitContact(this);
    }

}
