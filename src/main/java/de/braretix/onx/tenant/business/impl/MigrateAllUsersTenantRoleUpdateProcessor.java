/*
 * Update step that asks the people connector to migrate every user's role, tied by its
 * UpdateBehaviour to running once on master for version 11.11.0. The work is a single connector
 * call.
 */
package de.braretix.onx.tenant.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class MigrateAllUsersTenantRoleUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final PeopleInternalApiConnector _peopleInternalApiConnector;

  @Autowired
  public MigrateAllUsersTenantRoleUpdateProcessor(
      final PeopleInternalApiConnector peopleInternalApiConnector) {
    _peopleInternalApiConnector = peopleInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.MIGRATE_ALL_USERS_ROLE;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "11.11.0");
  }

  @Override
  public boolean preconditionsMet() {
    // Requires the people connector to be both available and on the same version; because of &&,
    // the version check is skipped when it is not available.
    return _peopleInternalApiConnector.available() && _peopleInternalApiConnector.hasSameJucoVersion();
  }

  @Override
  public int getProcessorVersion() {
    return 3;
  }

  @Override
  public void process() {
    _peopleInternalApiConnector.migrateAllUsersRole();
  }
}
