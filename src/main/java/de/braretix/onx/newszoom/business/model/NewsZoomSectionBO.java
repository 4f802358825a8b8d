package de.braretix.onx.newszoom.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.newszoom.shared.model.SectionId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A section of NewsZoom. A section consists of a list of channels.
 */
@ParametersAreNonnullByDefault
public class NewsZoomSectionBO {

  private final SectionId _sectionId;
  private final String _name;
  private final boolean _showOnlyPinned;
  private final int _order;
  private final ImmutableSet<ItemId> _channelIds;

  /**
   * All values are stored as given; channelIds is already immutable.
   */
  public NewsZoomSectionBO(
      @Nullable final SectionId sectionId,
      final String name,
      final boolean showOnlyPinned,
      final int order,
      final ImmutableSet<ItemId> channelIds) {
    // May be null for a section without a stored id, such as the built-in default section.
    _sectionId = sectionId;
    _name = name;
    _showOnlyPinned = showOnlyPinned;
    _order = order;
    _channelIds = channelIds;
  }

  /**
   * @return the name of this section.
   */
  @Nonnull
  public String getName() {
    return _name;
  }

  /** @return true, if NewsZoom should try to show only posts that are marked as pinned. */
  public boolean isShowOnlyPinned() {
    return _showOnlyPinned;
  }

  /** @return the order of this section. */
  public int getOrder() {
    return _order;
  }

  /**
   * Null for a section that has no stored id, for example the default section used when a tenant
   * has no sections.
   */
  @CheckForNull
  public SectionId getSectionId() {
    return _sectionId;
  }

  @Nonnull
  public ImmutableSet<ItemId> getChannelIds() {
    return _channelIds;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("sectionId", _sectionId)
        .add("_name", _name)
        .add("showOnlyPinned", _showOnlyPinned)
        .add("order", _order)
        .add("channelIds", _channelIds)
        .toString();
  }
}
