/*
 * Marks a profile whose visibilities changed, keyed by ProfileId. accept routes it to
 * visitProfileVisibilities, which the queue handler maps to PROFILE_VISIBILITIES_UPDATED.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The visibilities of a profile changed.
 */
@ParametersAreNonnullByDefault
public class ProfileVisibilitiesUpdateEvent extends UpdateEvent<ProfileId> {

    public ProfileVisibilitiesUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitProfileVisibilities(this);
    }

}
