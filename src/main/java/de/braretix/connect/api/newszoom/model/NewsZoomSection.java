/*
 * Immutable read-side view of one news zoom section, normally built from the business object
 * through from(), holding the id, name, pinned-only flag, order and channel set. Only the id may
 * be null; all other parameters fall under the package-wide nonnull default, and the getters hand
 * back the stored values unchanged.
 */
package de.braretix.connect.api.newszoom.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.newszoom.business.model.NewsZoomSectionBO;
import de.braretix.onx.newszoom.shared.model.SectionId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSection {
  private final SectionId _id;
  private final String _name;
  private final boolean _showOnlyPinned;
  private final int _order;
  private final ImmutableSet<ItemId> _channelIds;

  public NewsZoomSection(@Nullable final SectionId id, final String name, final boolean showOnlyPinned,
      final int order, final ImmutableSet<ItemId> channelIds) {
    super();
    _id = id;
    _name = name;
    _showOnlyPinned = showOnlyPinned;
    _order = order;
    // Guava's copyOf throws on a null set or a null element, so a caller with no channels must
    // pass an empty set rather than null.
    _channelIds = ImmutableSet.copyOf(channelIds);
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  public boolean isShowOnlyPinned() {
    return _showOnlyPinned;
  }

  public int getOrder() {
    return _order;
  }

  @CheckForNull
  public SectionId getId() {
    return _id;
  }

  @Nonnull
  public ImmutableSet<ItemId> getChannelIds() {
    return _channelIds;
  }

  @Nonnull
  public static NewsZoomSection from(final NewsZoomSectionBO newsZoomSectionBO) {
    return new NewsZoomSection(newsZoomSectionBO.getSectionId(), newsZoomSectionBO.getName(),
        newsZoomSectionBO.isShowOnlyPinned(), newsZoomSectionBO.getOrder(), newsZoomSectionBO.getChannelIds());
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("name", _name)
        .add("showOnlyPinned", _showOnlyPinned)
        .add("order", _order)
        .add("channelIds", _channelIds)
        .toString();
  }

}
