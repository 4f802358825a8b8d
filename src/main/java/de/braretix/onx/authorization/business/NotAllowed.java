/*
 * Permission-denied exception that carries the set of roles that were refused, so a handler can
 * report them.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.permission.client.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotAllowed extends PermissionDeniedException {

  private static final long serialVersionUID = 1L;

  private final ImmutableSet<? extends Role> _forbidden;

  /**
   * ImmutableSet.copyOf copies the caller's set, so later changes to that set do not reach the
   * exception. It also throws NullPointerException on null elements.
   */
  public NotAllowed(final Set<? extends Role> forbidden) {
    this(ImmutableSet.<Role>copyOf(forbidden));
  }

  public NotAllowed(final ImmutableSet<? extends Role> forbidden) {
    _forbidden = forbidden;
  }

  @Nonnull
  public ImmutableSet<? extends Role> getForbidden() {
    return _forbidden;
  }

}
