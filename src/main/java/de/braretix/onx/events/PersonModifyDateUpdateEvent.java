/*
 * Marks a profile whose modify date alone changed. It is a separate class from PersonUpdateEvent,
 * so the queue handler stores it as PROFILE_MODIFY_DATE_UPDATED and it never equals a full profile
 * update.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Only the modify date of a person's profile changed.
 */
@ParametersAreNonnullByDefault
public class PersonModifyDateUpdateEvent extends UpdateEvent<ProfileId> {

    public PersonModifyDateUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitPersonModifyDate(this);
    }

}
