/*
 * Read-access role for one profile, keyed by its profile id. A person id is converted to a profile
 * id in of(PersonId). The role converts to the permission service's read role built from the id's
 * string form, which toString also returns.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.permission.client.model.Role;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Role granting read access to a profile.
 */
@ParametersAreNonnullByDefault
public class ProfileReadRole extends AbstractImmutableEqualsObject implements PermissionRole {
  private final ProfileId _id;

  /**
   * Package-private constructor; code outside the package goes through the of factories.
   */
  ProfileReadRole(final ProfileId id) {
    super(id);
    _id = id;
  }

  @Nonnull
  public static ProfileReadRole of(final ProfileId id) {
    return new ProfileReadRole(id);
  }

  @Nonnull
  public static ProfileReadRole of(final PersonId id) {
    return new ProfileReadRole(id.asProfileId());
  }

  @Override
  public Role asPermissionRole() {
    return Role.read(_id.asString());
  }

  public ProfileId getProfileId() {
    return _id;
  }

  @Override
  public String toString() {
    return _id.asString();
  }
}
