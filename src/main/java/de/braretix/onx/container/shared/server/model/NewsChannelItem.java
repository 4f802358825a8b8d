/*
 * Wraps a news channel id as an Item so visitor-based code can handle it. The id is its only
 * state, and both the parent id and the module type come back as null.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.NewsChannelId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsChannelItem implements Item<NewsChannelId> {

  private final NewsChannelId _id;

  public NewsChannelItem(NewsChannelId id) {
    _id = id;
  }

  @Override
  public NewsChannelId getId() {
    return _id;
  }

  @Override
  public ItemId getParentId() {
    return null;
  }

  @Override
  public ComponentType getModuleType() {
    return null;
  }

  @Override
  public <T> T accept(@Nonnull ItemVisitor<T> v) {
    // Double dispatch: the visit overload for NewsChannelItem is chosen at compile time here.
    return v.visit(this);
  }

  @Override
  public String toString() {
    return _id.toString();
  }
}
