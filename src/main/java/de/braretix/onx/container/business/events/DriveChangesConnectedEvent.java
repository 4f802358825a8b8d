package de.braretix.onx.container.business.events;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.DriveChangeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * This event notifies listeners that drive changes have been connected.
 */
@ParametersAreNonnullByDefault
public class DriveChangesConnectedEvent implements ServerEvent {

    /**
     * A change with no date keeps an absent Optional as its value, so each connected change id
     * stays in the map as a key even without a date.
     */
    @Nonnull
    private final ImmutableMap<DriveChangeId, Optional<DateTime>> _changes;

    public DriveChangesConnectedEvent(@Nonnull final ImmutableMap<DriveChangeId, Optional<DateTime>> changes) {
        _changes = changes;
    }

    /**
     * @return The pairs of drive change ids and optional dates.
     */
    @Nonnull
    public ImmutableMap<DriveChangeId, Optional<DateTime>> getChanges() {
        return _changes;
    }

}
