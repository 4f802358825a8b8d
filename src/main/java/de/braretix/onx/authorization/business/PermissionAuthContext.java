/*
 * Contract for deciding read access to profiles. The check methods signal refusal by throwing
 * PermissionDeniedException, and the may methods answer with a boolean. filterRoles maps a
 * collection of read roles to a set of profile ids.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;

public interface PermissionAuthContext {

  void check(ImmutableCollection<ProfileReadRole> roles) throws PermissionDeniedException;

  boolean may(ProfileReadRole role);

  /**
   * Same decision as may(ProfileReadRole), for a role of the permission service.
   */
  boolean may(de.braretix.permission.client.model.Role role);

  void check(ProfileReadRole role) throws PermissionDeniedException;

  @Nonnull
  ImmutableSet<ProfileId> filterRoles(ImmutableCollection<ProfileReadRole> roles);

}
