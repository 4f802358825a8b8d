/*
 * Input for changing the news zoom settings: the auto-cycling flag, the OpenOn choice and the
 * delay between cycles in seconds. Unlike the section models, the constructor runs no checks, so
 * zero or negative delays are accepted.
 */
package de.braretix.onx.newszoom.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSettingsEditModel {

    private final boolean _cycleAutomatically;
    private final OpenOn _openOn;
    private final int _cycleDelayInSeconds;

    public NewsZoomSettingsEditModel(boolean cycleAutomatically, OpenOn openOn, int cycleDelayInSeconds) {
        _cycleAutomatically = cycleAutomatically;
        _openOn = openOn;
        _cycleDelayInSeconds = cycleDelayInSeconds;
    }

    public boolean isCycleAutomatically() {
        return _cycleAutomatically;
    }

    @Nonnull
    public OpenOn getOpenOn() {
        return _openOn;
    }

    public int getCycleDelayInSeconds() {
        return _cycleDelayInSeconds;
    }

    /**
     * The delay is not included, so logs show only the cycling flag and OpenOn value.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cycleAutomatically", _cycleAutomatically)
            .add("openOn", _openOn)
            .toString();
    }
}
