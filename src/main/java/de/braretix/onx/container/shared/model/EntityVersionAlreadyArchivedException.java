/*
 * Service exception for an entity version that is already archived; its constructors hand message
 * and cause straight to the matching ServiceException constructors, the no-argument one
 * implicitly.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.Nonnull;

public class EntityVersionAlreadyArchivedException extends ServiceException {

  private static final long serialVersionUID = -7921493517842716045L;

  public EntityVersionAlreadyArchivedException(@Nonnull final String message) {

    super(message);
  }

  public EntityVersionAlreadyArchivedException(@Nonnull final String message,
      @Nonnull final Throwable cause) {

    super(message, cause);
  }

  public EntityVersionAlreadyArchivedException(@Nonnull final Throwable cause) {

    super(cause);
  }

  public EntityVersionAlreadyArchivedException() {}

}
