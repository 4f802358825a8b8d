/*
 * Role tied to one person's profile and keyed by a person id; a profile id is converted to a
 * person id on construction. The role's name has the form "PROFILE," followed by the id, the same
 * form parse accepts. It converts to the permission service's profile role for the same numeric
 * id.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Role bound to the profile of a person.
 */
@ParametersAreNonnullByDefault
public class ProfileRole extends AbstractImmutableEqualsObject implements Role {
  /**
   * Function form of the PersonId constructor, for use where a Guava Function is expected.
   */
  public static final Function<PersonId, ProfileRole> FROM_PERSON_ID = new NullPermeableFunction<PersonId, ProfileRole>() {
    @Override
    protected ProfileRole applySafe(final PersonId input) {
      return new ProfileRole(input);
    }
  };
  private final PersonId _personId;

  public ProfileRole(final PersonId personId) {
    super(personId);
    _personId = personId;
  }

  public ProfileRole(final ProfileId profileId) {
    this(profileId.asPersonId());
  }

  /**
   * PREFIX and the literal in getName must stay identical. getName writes "PROFILE," plus the id,
   * and parse accepts only strings that start with PREFIX.
   */
  private static final String PREFIX = "PROFILE,";

  @Nonnull
  public static ProfileRole parse(final String s) {
    // Example: "PROFILE,42" parses the remainder "42" as a long and yields the role for person 42.
    // Null and "USER,42" throw IllegalArgumentException. "PROFILE,abc" also throws
    // IllegalArgumentException, wrapping the NumberFormatException.
    if (s == null || !s.startsWith(PREFIX))
      throw new IllegalArgumentException(s + " is not a ProfileRole");
    try {
      final long userId = Long.parseLong(s.substring(PREFIX.length()));
      return new ProfileRole(new PersonId(userId));
    } catch (final NumberFormatException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  @Override
  public String getName() {
    return "PROFILE," + _personId.getId();
  }

  /**
   * As with the null parameter in getNameAndParam, parameters are ignored and this role itself is
   * returned.
   */
  @Override
  public ProfileRole create(final String param) {
    return this;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Nonnull
  public de.braretix.permission.client.model.Role asPermissionRole() {
    return de.braretix.permission.client.model.Role.profileRole(_personId.getId());
  }
}
