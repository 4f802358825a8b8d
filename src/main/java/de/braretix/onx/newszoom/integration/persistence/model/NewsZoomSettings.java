/*
 * Immutable persistence-side holder of the news zoom settings: whether sections cycle
 * automatically, the OpenOn choice and the cycle time in seconds. Values are stored as given, with
 * no range or null check in this class.
 */
package de.braretix.onx.newszoom.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.newszoom.shared.model.OpenOn;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSettings {

    private final boolean _cycleAutomatically;
    private final OpenOn _openOn;
    private final int _cycleTimeInSeconds;

    public NewsZoomSettings(boolean cycleAutomatically, OpenOn openOn, int cycleTimeInSeconds) {
        _cycleAutomatically = cycleAutomatically;
        _openOn = openOn;
        _cycleTimeInSeconds = cycleTimeInSeconds;
    }

    @Nonnull
    public OpenOn getOpenOn() {
        return _openOn;
    }

    public boolean isCycleAutomatically() {
        return _cycleAutomatically;
    }

    /**
     * The cycle time is left out, so log output shows only the cycling flag and the OpenOn value.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cycleAutomatically", _cycleAutomatically)
            .add("openOn", _openOn)
            .toString();
    }

    public int getCycleTimeInSeconds() {
        return _cycleTimeInSeconds;
    }
}
