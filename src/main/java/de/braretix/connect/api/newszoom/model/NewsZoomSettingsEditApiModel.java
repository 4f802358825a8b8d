/*
 * Request body for changing the global news zoom settings, bound by Jackson through the annotated
 * constructor. Unlike the section models it does no normalisation, so each value is kept exactly
 * as received.
 */
package de.braretix.connect.api.newszoom.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.newszoom.shared.model.OpenOn;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSettingsEditApiModel {
  private final boolean _cycleAutomatically;
  private final OpenOn _openOn;
  /**
   * An int, so a delay read from the long in NewsZoomSettings fits here only when it lies within
   * int range.
   */
  private final int _cycleDelayInSeconds;

  public NewsZoomSettingsEditApiModel(@JsonProperty("cycleAutomatically") final boolean cycleAutomatically,
      @JsonProperty("openOn") final OpenOn openOn, @JsonProperty("cycleDelayInSeconds") final int cycleDelayInSeconds) {
    super();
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

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("cycleAutomatically", _cycleAutomatically)
        .add("openOn", _openOn)
        .toString();
  }
}
