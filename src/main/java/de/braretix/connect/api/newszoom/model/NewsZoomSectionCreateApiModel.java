/*
 * Request body for adding a news zoom section, bound by Jackson through the annotated constructor.
 * It carries no id, unlike the edit model. Missing text and collection fields are normalised to
 * empty values, so the @Nonnull getters never return null.
 */
package de.braretix.connect.api.newszoom.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSectionCreateApiModel {
  private final String _name;
  private final boolean _showOnlyPinned;
  private final int _order;
  private final ImmutableSet<ItemId> _channelIds;

  public NewsZoomSectionCreateApiModel(@Nullable @JsonProperty("name") final String name,
      @JsonProperty("showOnlyPinned") final boolean showOnlyPinned,
      @JsonProperty("order") final int order,
      @Nullable @JsonProperty("channelIds") final ImmutableSet<ItemId> channelIds) {
    super();
    // An absent name becomes the empty string, e.g. a body {"order":2} yields name "", order 2
    // and, under Jackson's defaults for missing primitives, showOnlyPinned false.
    _name = Strings.nullToEmpty(name);
    _showOnlyPinned = showOnlyPinned;
    _order = order;
    // Null maps to an empty set so getChannelIds() can keep its @Nonnull promise.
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

  @Nonnull
  public ImmutableSet<ItemId> getChannelIds() {
    return _channelIds;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", _name)
        .add("showOnlyPinned", _showOnlyPinned)
        .add("order", _order)
        .add("channelIds", _channelIds)
        .toString();
  }

}
