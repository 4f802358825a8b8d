/*
 * Immutable server event pairing the id of a newly registered profile with the id of its tenant;
 * both are set once in the constructor, exposed through getters, and rendered by toString using
 * Guava's helper.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

/**
 * Event signalling that a profile has been registered for a tenant.
 */
public class PersonRegisteredEvent implements ServerEvent {

    private final TenantId _tenantId;
    private final ProfileId _profileId;

    /**
     * Takes the profile id first and the tenant id second, and neither argument is checked for
     * null.
     */
    public PersonRegisteredEvent(final ProfileId profileId, final TenantId tenantId) {
        this._tenantId = tenantId;
        this._profileId = profileId;
    }

    public TenantId getTenantId() {
        return this._tenantId;
    }

    public ProfileId getProfileId() {
        return this._profileId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("tenantId", this._tenantId).add("profileId", this._profileId)
                .toString();
    }
}
