/*
 * Pairs an entity badge with the person who asked to join it. The main constructor takes both as
 * required values and nothing changes them afterwards, while the no-argument constructor leaves
 * both null.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class EntityJoinRequestBadge implements Serializable {

  private static final long serialVersionUID = 1;

  private EntityBadge _entityBadge;

  private PersonTeaserModel _requester;

  @Deprecated
  public EntityJoinRequestBadge() {}

  public EntityJoinRequestBadge(@Nonnull EntityBadge entityBadge,
      @Nonnull PersonTeaserModel requester) {
    _entityBadge = entityBadge;
    _requester = requester;
  }

  @Nonnull
  public EntityBadge getEntityBadge() {
    return _entityBadge;
  }

  @Nonnull
  public PersonTeaserModel getRequester() {
    return _requester;
  }

  /**
   * @return nicely formatted string of bean with all fields;
   */
  @Override
  public String toString() {
    return MoreObjects
        .toStringHelper(this)
        .add("entityBadge", _entityBadge)
        .add("requester", _requester)
        .toString();
  }

}
