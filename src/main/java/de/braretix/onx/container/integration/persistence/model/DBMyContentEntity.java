/*
 * Implements the MyContentEntity read model with an id, type, name, start and end dates and a
 * subscription state. Only the getters are public; the constructor and every setter are protected
 * and deprecated, so only subclasses and code in this package can create and fill instances
 * through them.
 */
package de.braretix.onx.container.integration.persistence.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;
import de.braretix.onx.like.shared.model.SubscriptionState;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBMyContentEntity implements MyContentEntity {

  private EntityId _id;

  private EntityType _type;

  private String _name;

  private DateWithoutTimezone _startAt;

  private DateWithoutTimezone _endAt;

  private SubscriptionState _subscriptionState;

  /**
   * Takes no arguments and sets nothing, so every field stays null until the protected setters
   * run.
   */
  @Deprecated
  protected DBMyContentEntity() {
  }

  @Override
  public EntityId getId() {
    return _id;
  }

  @Deprecated
  protected void setId(final EntityId entityId) {
    _id = entityId;
  }

  @Override
  public EntityType getType() {
    return _type;
  }

  @Deprecated
  protected void setType(final EntityType entityType) {
    _type = entityType;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Deprecated
  protected void setName(final String name) {
    _name = name;
  }

  @Override
  public DateWithoutTimezone getStartAt() {
    // Both dates go through DateWithoutTimezone.clone on write and again on read, and their
    // setters are marked to accept null.
    return DateWithoutTimezone.clone(_startAt);
  }

  @Deprecated
  protected void setStartAt(@Nullable final DateWithoutTimezone startAt) {
    _startAt = DateWithoutTimezone.clone(startAt);
  }

  @Override
  public DateWithoutTimezone getEndAt() {
    return DateWithoutTimezone.clone(_endAt);
  }

  @Deprecated
  protected void setEndAt(@Nullable final DateWithoutTimezone endAt) {
    _endAt = DateWithoutTimezone.clone(endAt);
  }

  @Deprecated
  protected void setSubscriptionState(final SubscriptionState subscriptionState) {
    _subscriptionState = subscriptionState;
  }

  @Override
  public SubscriptionState getSubscriptionState() {
    return _subscriptionState;
  }

  @Override
  public String toString() {
    // Reads the fields directly, so unlike the date getters it calls no clone.
    return MoreObjects.toStringHelper(getClass())
        .add("id", _id)
        .add("type", _type)
        .add("name", _name)
        .add("startAt", _startAt)
        .add("endAt", _endAt)
        .add("subscriptionState", _subscriptionState)
        .toString();
  }
}
