/*
 * Request body for changing one news zoom section, bound by Jackson through the annotated
 * constructor. It mirrors the create model but adds an id, which is the one field left nullable.
 * Because getId() is marked @CheckForNull, callers must test it before use. Name and channel ids
 * are normalised to empty values when missing.
 */
package de.braretix.connect.api.newszoom.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.newszoom.shared.model.SectionId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSectionEditApiModel {
  private final SectionId _id;
  private final String _name;
  private final boolean _showOnlyPinned;
  private final int _order;
  private final ImmutableSet<ItemId> _channelIds;

  public NewsZoomSectionEditApiModel(@Nullable @JsonProperty("id") final SectionId id,
      @Nullable @JsonProperty("name") final String name,
      @JsonProperty("showOnlyPinned") final boolean showOnlyPinned,
      @JsonProperty("order") final int order,
      @Nullable @JsonProperty("channelIds") final ImmutableSet<ItemId> channelIds) {
    super();
    // Stored as received with no check, so a body without "id" leaves getId() returning null.
    _id = id;
    _name = Strings.nullToEmpty(name);
    _showOnlyPinned = showOnlyPinned;
    _order = order;
    // An omitted or null channelIds entry becomes an empty set rather than null, so an edit that
    // leaves it out reads as a section with no channels.
    _channelIds = channelIds == null ? ImmutableSet.of() : ImmutableSet.copyOf(channelIds);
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
