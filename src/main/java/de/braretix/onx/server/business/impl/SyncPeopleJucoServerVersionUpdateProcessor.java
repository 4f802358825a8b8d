/*
 * Spring service for an update step that runs the super-admin service's syncJustPeople, bound
 * through its update behaviour to version "12.7". The run is gated only on the people and news
 * connectors both reporting the same version; no availability check is made. The processor version
 * is 17.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyncPeopleJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SuperAdminService _superAdminService;
  private final PeopleInternalApiConnector _peopleInternalApiConnector;
  private final NewsInternalApiConnector _newsInternalApiConnector;

  @Autowired
  public SyncPeopleJucoServerVersionUpdateProcessor(final SuperAdminService superAdminService,
      final PeopleInternalApiConnector peopleInternalApiConnector,
      final NewsInternalApiConnector newsInternalApiConnector) {
    _superAdminService = superAdminService;
    _peopleInternalApiConnector = peopleInternalApiConnector;
    _newsInternalApiConnector = newsInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNC_PEOPLE;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "12.7");
  }

  @Override
  public void process() {
    _superAdminService.syncJustPeople();
  }

  @Override
  public boolean preconditionsMet() {
    // The news connector is checked even though process calls only the super-admin service; with
    // && the news check is skipped when the people connector's version differs.
    return _peopleInternalApiConnector.hasSameJucoVersion() && _newsInternalApiConnector.hasSameJucoVersion();
  }

  /**
   * As documented on the other processors, raising this number, for example from 17 to 18, makes
   * the people sync run again.
   */
  @Override
  public int getProcessorVersion() {
    return 17;
  }
}
