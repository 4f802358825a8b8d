package de.braretix.mobile.api.legacy.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * How the app shows entities of a type: as events (with start, end and attendance) or not.
 */
@ParametersAreNonnullByDefault
public class EntityTypeConfig {

    private final boolean _event;

    public EntityTypeConfig(boolean event) {
        _event = event;
    }

    public boolean isEvent() {
        return _event;
    }

}
