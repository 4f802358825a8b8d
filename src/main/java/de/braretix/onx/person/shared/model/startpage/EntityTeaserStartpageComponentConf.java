/*
 * Immutable configuration for a start page component that shows teasers for the children of one
 * entity. It holds the entity, the child type, the sort order, the teaser type, a page size, and
 * whether a subscription is required. Every field is final and set once in the constructor. It
 * takes part in StartpageComponentConf's visitor scheme by passing itself to the visit overload
 * typed for this class.
 */
package de.braretix.onx.person.shared.model.startpage;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityTeaserStartpageComponentConf implements StartpageComponentConf {

  private final EntityId _entityId;

  private final EntityType _childType;

  private final ChildEntityTeaserSortType _order;

  private final TeaserType _teaserType;

  /**
   * Stored without a range check, so a zero or negative size passes through unchanged.
   */
  private final int _pageSize;

  private final boolean _subscriptionRequired;

  public EntityTeaserStartpageComponentConf(final EntityId entityId, final EntityType childType,
    final ChildEntityTeaserSortType order, final TeaserType teaserType, final int pageSize,
    final boolean subscriptionRequired) {
    super();
    // Parameters are non-null by the class-level default, but the constructor stores each one
    // without checking it.
    _entityId = entityId;
    _childType = childType;
    _order = order;
    _teaserType = teaserType;
    _pageSize = pageSize;
    _subscriptionRequired = subscriptionRequired;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public EntityType getChildType() {
    return _childType;
  }

  @Nonnull
  public ChildEntityTeaserSortType getOrder() {
    return _order;
  }

  @Nonnull
  public TeaserType getTeaserType() {
    return _teaserType;
  }

  public int getPageSize() {
    return _pageSize;
  }

  public boolean isSubscriptionRequired() {
    return _subscriptionRequired;
  }

  /*
   * (non-Javadoc)
   * @see de.braretix.onx.person.shared.model.startpage.StartpageComponentConf#accept(de.braretix.onx.person.
   * shared.model.startpage.StartpageComponentConf.Visitor)
   */

  @Override
  public <T> T accept(final Visitor<T> visitor) { // NOSONAR
    // Overload resolution picks visit(EntityTeaserStartpageComponentConf) from the static type of
    // this. The enum configurations dispatch through the named visitX methods instead.
    return visitor.visit(this);
  }

  @Override
  public String toString() {
    // Includes every field, so two configurations that differ only in page size print differently.
    return MoreObjects.toStringHelper(this).add("entityId", _entityId).add("childType", _childType).add("order", _order)
      .add("teaserType", _teaserType).add("pageSize", _pageSize).add("subscriptionRequired", _subscriptionRequired)
      .toString();
  }

}
