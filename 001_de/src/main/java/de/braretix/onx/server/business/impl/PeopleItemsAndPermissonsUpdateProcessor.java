/*
 * Update processor for PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS: publishes all user groups through the
 * people connector and then reindexes them. Its behaviour is
 * UpdateBehaviour.onceOnMasterForVersion with version 11.0.0, and it runs only when the connector
 * is available and reports the same version.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PeopleItemsAndPermissonsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final PeopleInternalApiConnector _peopleConnector;

  @Autowired
  PeopleItemsAndPermissonsUpdateProcessor(final PeopleInternalApiConnector peopleConnector) {
    _peopleConnector = peopleConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "11.0.0");
  }

  @Override
  public boolean preconditionsMet() {
    // If either check fails, the version service leaves the process REQUIRED and checks again on
    // its next pass, 30 seconds later.
    return _peopleConnector.available() && _peopleConnector.hasSameJucoVersion();
  }

  @Override
  public void process() {
    // If either call throws, the status stays REQUIRED and both calls run again on the next pass.
    _peopleConnector.publishAllUserGroups();
    _peopleConnector.reindexAllUserGroups();
  }

  @Override
  public int getProcessorVersion() {
    // Stored with every REQUIRED entry created for this process, and returned in the
    // last-execution records that UpdateBehaviour reads.
    return 15;
  }
}
