/*
 * Defines the PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS update process. Once the people service is
 * reachable and reports the same version, the process publishes all user groups and then reindexes
 * them. The behaviour built with "11.0.0" decides whether a new version row marks the process
 * REQUIRED.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PeopleItemsAndPermissonsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final PeopleInternalApiConnector _peopleConnector;

  @Autowired
  PeopleItemsAndPermissonsUpdateProcessor(
      final PeopleInternalApiConnector peopleConnector) {
    _peopleConnector = peopleConnector;
  }

  @Override
  public boolean preconditionsMet() {
    // available() is checked first and short-circuits, so the version is only asked of a reachable
    // service.
    return _peopleConnector.available() && _peopleConnector.hasSameJucoVersion();
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Evaluated through applyForNewVersion when the version service creates a new version row.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "11.0.0");
  }

  @Override
  public void process() {
    // process can only run if service is available and has same version as onx (see preconditionsMet).
    // Therefore, no more check is needed.

    // fire events
    _peopleConnector.publishAllUserGroups();
    // recreate index
    _peopleConnector.reindexAllUserGroups();
  }

  @Override
  public int getProcessorVersion() {
    // Copied into each REQUIRED entry the version service creates for this process type.
    return 19;
  }
}
