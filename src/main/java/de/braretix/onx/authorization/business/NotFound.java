/*
 * Permission-denied exception carrying the roles reported as not found, held as an immutable set.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.permission.client.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotFound extends PermissionDeniedException {

  private static final long serialVersionUID = 1L;

  private final ImmutableSet<? extends Role> _notFound;

  /**
   * copyOf detaches the set from the caller's collection and rejects null elements. The
   * ImmutableSet overload stores its argument as it is.
   */
  public NotFound(final Set<? extends Role> notFound) {
    this(ImmutableSet.<Role>copyOf(notFound));
  }

  public NotFound(final ImmutableSet<? extends Role> notFound) {
    _notFound = notFound;
  }

  @Nonnull
  public ImmutableSet<? extends Role> getNotFound() {
    return _notFound;
  }

}
