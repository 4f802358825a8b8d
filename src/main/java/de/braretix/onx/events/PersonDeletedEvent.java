package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import org.springframework.lang.Nullable;

/**
 * This event must be published when a {@link PersonDetails} is deleted
 */
public class PersonDeletedEvent extends PersonDeactivatedOrDeletedEvent {

    /**
     * May be null. Listeners must handle a deleted person that has no tenant.
     */
    @Nullable
    private final TenantId _tenantId;

    public PersonDeletedEvent(final PersonId personId, @Nullable final TenantId tenantId) {
        super(personId);
        _tenantId = tenantId;
    }

    /**
     * @return the {@link TenantId} of the person that was deleted
     */
    @Nullable
    public TenantId getTenantId() {
        return _tenantId;
    }
}
