/*
 * Carries data for membership configuration: the actions allowed there and, for each role or
 * inherited role, a list of memberships with a count. Both fields start null and are filled
 * through the setters.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;

public class EntityMemberConfiguratorInfo implements Serializable {

  private static final long serialVersionUID = 2L;

  private ImmutableSet<Action> _may;
  /**
   * Null until setEntityMembers is called; afterwards each key maps to that role's members
   * together with their offset and count.
   */
  private ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMembership>> _entityMembers;

  /**
   * actions that are configured by the manage membership configurator
   */
  public ImmutableSet<Action> getMay() {
    return _may;
  }

  public void setMay(ImmutableSet<Action> may) {
    _may = may;
  }

  /**
   * entity members and their offset + count
   */
  public ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMembership>> getEntityMembers () {
    return _entityMembers;
  }

  public void setEntityMembers(
      ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMembership>> entityMembers) {
    this._entityMembers = entityMembers;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("may", _may)
        .add("entityMembers", _entityMembers)
        .toString();
  }

}
