/*
 * Named role whose instances are obtained through the BY_NAME map, looked up by name. valueOf and
 * getPersonRoleByName trim the name first, while FROM_NAME does not. Equality and hashing use only
 * the name, parameters are ignored, and deserialization swaps the read object for the one valueOf
 * returns. The role converts to a static role of the permission service under the same name.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.util.ValueOfMap;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PersonRole implements Role, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The create hook is the only caller of the private constructor, so every instance outside this
   * class comes from this map's get.
   */
  private static final ValueOfMap<String, PersonRole> BY_NAME = new ValueOfMap<String, PersonRole>() {
    @Override
    protected PersonRole create(final String key) {
      return new PersonRole(key);
    }
  };

  /**
   * Unlike valueOf, this function does not trim its input, and it maps null to null rather than
   * throwing.
   */
  public static final Function<String, PersonRole> FROM_NAME = new Function<String, PersonRole>() {
    @Override
    public PersonRole apply(String input) {
      return input != null ? BY_NAME.get(input) : null;
    }
  };

  private final String _name;

  private PersonRole(@Nonnull final String name) {
    _name = name;
  }

  @Override
  public String getName() {
    return _name;
  }

  /**
   * Trims before lookup, so "admin " and "admin" resolve the same way. A null argument throws
   * NullPointerException from checkNotNull.
   */
  @Nonnull
  public static PersonRole valueOf(@Nonnull final String string) {
    return BY_NAME.get(Preconditions.checkNotNull(string).trim());
  }

  /**
   * Gets a person role by its trimmed name; returns {@code null} for a null or blank name.
   */
  @CheckForNull
  public static PersonRole getPersonRoleByName(@Nullable final String name) {
    // nullToEmpty lets a null name and a whitespace-only name fall into the same empty check
    // below.
    final String trimmed = Strings.nullToEmpty(name).trim();

    if (trimmed.isEmpty()) {
      return null;
    } else {
      return BY_NAME.get(trimmed);
    }
  }

  /**
   * Two roles are equal when their names are equal, which matches hashCode below.
   */
  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj != null && obj instanceof PersonRole && Objects.equal(((PersonRole) obj)._name, _name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_name);
  }

  @Override
  public String toString() {
    return _name;
  }

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  /**
   * Parameters are ignored: this same role is returned for any param, consistent with
   * getNameAndParam reporting a null parameter.
   */
  @Override
  public PersonRole create(final String param) {
    return this;
  }

  /**
   * Java serialization calls readResolve after reading, so the result of valueOf for the stored
   * name replaces the deserialized object. Because valueOf trims, a name with surrounding spaces
   * comes back under its trimmed form.
   */
  @Nonnull
  Object readResolve() {
    return valueOf(_name);
  }

  /**
   * Maps to the permission service by name through staticRole.
   */
  @Nonnull
  public de.braretix.permission.client.model.Role asPermissionRole() {
    return de.braretix.permission.client.model.Role.staticRole(_name);
  }

}
