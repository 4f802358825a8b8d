/*
 * Service exception for an entity version that is currently in review; each constructor just
 * forwards message and cause to ServiceException.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.Nonnull;

public class EntityVersionInReviewException extends ServiceException {

  private static final long serialVersionUID = 7526970544040202766L;

  public EntityVersionInReviewException(@Nonnull final String message) {

    super(message);
  }

  public EntityVersionInReviewException(@Nonnull final String message,
      @Nonnull final Throwable cause) {

    super(message, cause);
  }

  public EntityVersionInReviewException(@Nonnull final Throwable cause) {

    super(cause);
  }

  public EntityVersionInReviewException() {}

}
