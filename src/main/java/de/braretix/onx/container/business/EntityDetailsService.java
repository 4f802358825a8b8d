/*
 * Declares one lookup of an entity's details by an id that may be null, under an authorization
 * context, with EntityDetailsNotVisibleException as its declared failure.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityDetailsService {
  @Nonnull
  EntityDetails getDetailsById(@Nullable EntityId id, AuthorizationContext authorizationContext)
      throws EntityDetailsNotVisibleException;
}
