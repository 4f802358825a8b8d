/*
 * Holds a tenant's NewsZoom settings as the business layer sees them: whether news cycles and how
 * fast, when NewsZoom opens, and its sections. The service creates instances in two ways. It calls
 * the constructor for its defaults and calls from(), which copies stored settings and adds an
 * already built section list.
 */
package de.braretix.onx.newszoom.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSettings;
import de.braretix.onx.newszoom.shared.model.OpenOn;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/** Settings for NewsZoom. */
@ParametersAreNonnullByDefault
public class NewsZoomSettingsBO {

  private final boolean _cycleAutomatically;
  private final OpenOn _openOn;
  private final ImmutableList<NewsZoomSectionBO> _newsZoomSections;
  private final int _cycleDelayInSeconds;

  public NewsZoomSettingsBO(
      final boolean cycleAutomatically,
      final OpenOn openOn,
      final int cycleDelayInSeconds,
      final ImmutableList<NewsZoomSectionBO> newsZoomSections) {
    _cycleAutomatically = cycleAutomatically;
    _openOn = openOn;
    _newsZoomSections = newsZoomSections;
    _cycleDelayInSeconds = cycleDelayInSeconds;
  }

  /**
   * The stored cycle time becomes the delay. Sections are passed in separately because the caller
   * builds them from other DAO lookups.
   */
  @Nonnull
  public static NewsZoomSettingsBO from(
      final NewsZoomSettings settings, final ImmutableList<NewsZoomSectionBO> sectionList) {
    return new NewsZoomSettingsBO(
        settings.isCycleAutomatically(),
        settings.getOpenOn(),
        settings.getCycleTimeInSeconds(),
        sectionList);
  }

  @Nonnull
  public OpenOn getOpenOn() {
    return _openOn;
  }

  /**
   * Widens the stored int delay to long for callers.
   */
  public long getCycleDelayInSeconds() {
    return _cycleDelayInSeconds;
  }

  /** @return true, if the news in NewsZoom should be cycled through automatically */
  public boolean isCycleAutomatically() {
    return _cycleAutomatically;
  }

  /** @return a list of {@link NewsZoomSectionBO} */
  @Nonnull
  public ImmutableList<NewsZoomSectionBO> getNewsZoomSections() {
    return _newsZoomSections;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("cycleAutomatically", _cycleAutomatically)
        .add("openOn", _openOn)
        .add("cycleDelayInSeconds", _cycleDelayInSeconds)
        .add("newsZoomSections", _newsZoomSections)
        .toString();
  }
}
