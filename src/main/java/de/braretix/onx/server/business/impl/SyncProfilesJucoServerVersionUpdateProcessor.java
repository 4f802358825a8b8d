/*
 * Spring service for an update step that calls the super-admin service's syncProfiles. It is bound
 * through its update behaviour to version "24.3" and gated only on the people connector reporting
 * the same version.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyncProfilesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SuperAdminService _superAdminService;
  private final PeopleInternalApiConnector _peopleInternalApiConnector;

  @Autowired
  public SyncProfilesJucoServerVersionUpdateProcessor(final SuperAdminService superAdminService,
      final PeopleInternalApiConnector peopleInternalApiConnector) {
    _superAdminService = superAdminService;
    _peopleInternalApiConnector = peopleInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNC_PROFILES;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.3");
  }

  @Override
  public void process() {
    _superAdminService.syncProfiles();
  }

  @Override
  public boolean preconditionsMet() {
    // No availability check is made here, so version equality alone decides whether the step may
    // run.
    return _peopleInternalApiConnector.hasSameJucoVersion();
  }

  /**
   * As documented on the other processors, raising this value above 5 is what makes the profile
   * sync run again.
   */
  @Override
  public int getProcessorVersion() {
    return 5;
  }
}
