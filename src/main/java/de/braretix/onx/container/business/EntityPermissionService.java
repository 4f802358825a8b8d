package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.business.DriveAction;

import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The returned function is built from the given entityIds, and the contract covers only those ids.
 * Both sets must be non-null.
 */
@ParametersAreNonnullByDefault
public interface EntityPermissionService {

  /**
   * Creates a mapping from entities to {@link BoolExpr}s used to determine access.
   *
   * @param entityIds entities for which the expressions have to be found
   * @param driveActions {@link DriveAction#READ} and {@link DriveAction#WRITE} allowed for the given actions
   * @return {@link Function} that returns the map for the given entity id
   */
  @Nonnull
  Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressionsForEntityFunction( Set<EntityId> entityIds, Set<DriveAction> driveActions);

}
