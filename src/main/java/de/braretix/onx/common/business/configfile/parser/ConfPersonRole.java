/*
 * Represents a parsed person-role entry: the role text is converted to a PersonRole at
 * construction, and a hidden flag is stored alongside it. Equality and hash code use only the
 * role, so two entries for the same role with different hidden flags or positions are equal.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Objects;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A parser node for person roles.
 *
 */
@ParametersAreNonnullByDefault
public class ConfPersonRole extends AbstractConfNode {

  private final boolean _hidden;
  private final PersonRole _role;

  public ConfPersonRole(ConfFilePosition pos, String role, boolean hidden) {
    super(pos);
    _role = PersonRole.valueOf(role);
    _hidden = hidden;
  }

  public boolean isHidden() {
    return _hidden;
  }

  @Nonnull
  public PersonRole getRole() {
    return _role;
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this
           || obj instanceof ConfPersonRole && Objects.equal(_role, ((ConfPersonRole) obj)._role);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_role);
  }

}
