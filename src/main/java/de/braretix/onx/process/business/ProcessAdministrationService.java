package de.braretix.onx.process.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The implementation in this module checks the system administration permission for every entity
 * type it adjusts.
 */
@ParametersAreNonnullByDefault
public interface ProcessAdministrationService {

  /**
   * Execute adjustments on all entity status configurations of the activated entity types whose
   * release process is not mandatory.
   * <p>
   * Currently checked invariants:
   * <ul>
   * <li>Status not contained in the default template are removed.</li>
   * <li>There must be exactly one default status.</li>
   * </ul>
   * </p>
   */
  void adjustEntityStatus(AuthorizationCheckContext authCtx);

}
