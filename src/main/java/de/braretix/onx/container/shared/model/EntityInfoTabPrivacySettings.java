/*
 * Holds an entity's privacy configuration: four sets of rule names for visibility, joining, join
 * requests and inviting, plus two workstream flags. Values are fixed by the constructor and only
 * read afterwards, and EMPTY is a shared instance with no rules and both flags false.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityInfoTabPrivacySettings implements Serializable {

  /**
   * Both flags are false here; when they differ, keep the constructor's argument order in mind,
   * since the visible flag comes before the roles flag.
   */
  public static final EntityInfoTabPrivacySettings EMPTY = new EntityInfoTabPrivacySettings(
      ImmutableSet.<String>of(),
      ImmutableSet.<String>of(),
      ImmutableSet.<String>of(),
      ImmutableSet.<String>of(),
      false,
      false);

  private static final long serialVersionUID = 1L;
  /**
   * Empty sets as initial values mean an instance from the no-argument constructor returns empty
   * sets rather than null and counts as empty.
   */
  private ImmutableSet<String> _visibilityRules = ImmutableSet.of();
  private ImmutableSet<String> _joiningRules = ImmutableSet.of();
  private ImmutableSet<String> _joinRequestRules = ImmutableSet.of();
  private ImmutableSet<String> _invitingRules = ImmutableSet.of();
  private boolean _workstreamPublicRolesExists;
  private boolean _workstreamPublicVisible;

  /**
   * Gives the same state as EMPTY through the field initializers: four empty sets and both flags
   * false.
   */
  @Deprecated
  public EntityInfoTabPrivacySettings() {
  }

  /**
   * The parameter order puts workstreamPublicVisible before workstreamPublicRolesExists, the
   * reverse of the field declarations, so swapped arguments would compile silently.
   */
  public EntityInfoTabPrivacySettings(
      ImmutableSet<String> visibilityRules,
      ImmutableSet<String> joiningRules,
      ImmutableSet<String> joinRequestRules,
      ImmutableSet<String> invitingRules,
      boolean workstreamPublicVisible,
      boolean workstreamPublicRolesExists) {
    _visibilityRules = visibilityRules;
    _joiningRules = joiningRules;
    _joinRequestRules = joinRequestRules;
    _invitingRules = invitingRules;
    _workstreamPublicVisible = workstreamPublicVisible;
    _workstreamPublicRolesExists = workstreamPublicRolesExists;
  }

  @Nonnull
  public ImmutableSet<String> getVisibilityRules() {
    return _visibilityRules;
  }

  @Nonnull
  public ImmutableSet<String> getJoiningRules() {
    return _joiningRules;
  }

  @Nonnull
  public ImmutableSet<String> getJoinRequestRules() {
    return _joinRequestRules;
  }

  @Nonnull
  public ImmutableSet<String> getInvitingRules() {
    return _invitingRules;
  }

  public boolean isWorkstreamPublicVisible() {
    return _workstreamPublicVisible;
  }

  public boolean isWorkstreamPublicRolesExists() {
    return _workstreamPublicRolesExists;
  }

  /**
   * Checks only the four rule sets and ignores both flags, so an instance with no rules but both
   * flags true still reports empty.
   */
  public boolean isEmpty() {
    return _visibilityRules.isEmpty()
        && _joiningRules.isEmpty()
        && _joinRequestRules.isEmpty()
        && _invitingRules.isEmpty();
  }

  /**
   * Prints set sizes rather than contents; a visibility set of three names shows as
   * visibilityRules=3.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("visibilityRules", _visibilityRules.size())
        .add("joiningRules", _joiningRules.size())
        .add("joinRequestRules", _joinRequestRules.size())
        .add("invitingRules", _invitingRules.size())
        .add("workstreamPublicVisible", _workstreamPublicVisible)
        .add("_workstreamPublicRolesExists", _workstreamPublicRolesExists)
        .toString();
  }

}
