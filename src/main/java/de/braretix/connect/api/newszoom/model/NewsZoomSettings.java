/*
 * Response view of the news zoom settings, copied once from the business object in the constructor
 * and never changed afterwards. Each business section is turned into a NewsZoomSection through
 * NewsZoomSection.from, keeping the order of the business list.
 */
package de.braretix.connect.api.newszoom.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.newszoom.business.model.NewsZoomSettingsBO;
import de.braretix.onx.newszoom.shared.model.OpenOn;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSettings {
  private final boolean _cycleAutomatically;
  private final OpenOn _openOn;
  private final ImmutableList<NewsZoomSection> _sections;
  /**
   * Held as a long here, while the edit request carries the delay as an int.
   */
  private final long _cycleDelayInSeconds;

  public NewsZoomSettings(final NewsZoomSettingsBO newsZoomSettings) {
    super();
    _cycleAutomatically = newsZoomSettings.isCycleAutomatically();
    _openOn = newsZoomSettings.getOpenOn();
    _sections = newsZoomSettings.getNewsZoomSections()
        .stream()
        .map(NewsZoomSection::from)
        .collect(ImmutableList.toImmutableList());
    _cycleDelayInSeconds = newsZoomSettings.getCycleDelayInSeconds();
  }

  @Nonnull
  public ImmutableList<NewsZoomSection> getSections() {
    return _sections;
  }

  public boolean isCycleAutomatically() {
    return _cycleAutomatically;
  }

  @Nonnull
  public OpenOn getOpenOn() {
    return _openOn;
  }

  public long getCycleDelayInSeconds() {
    return _cycleDelayInSeconds;
  }
}
