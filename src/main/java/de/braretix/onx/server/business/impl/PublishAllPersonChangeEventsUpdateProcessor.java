/*
 * Update processor for PUBLISH_PERSON_CHANGE_EVENTS: republishes all person tenants and then
 * publishes all persons. Its behaviour is UpdateBehaviour.onceOnMasterForVersion with version
 * 9.8.0-68, and it runs only when the person change publisher is ready and the people connector
 * reports the same version. Until both hold, the version service leaves the process REQUIRED and
 * retries on its next pass.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.tenant.business.PersonTenantService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllPersonChangeEventsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final PersonChangesPublisher _personChangePublisher;
  private final PersonTenantService _personTenantService;
  private final PeopleInternalApiConnector _peopleConnector;

  @Autowired
  public PublishAllPersonChangeEventsUpdateProcessor(final PersonChangesPublisher personChangePublisher, final PersonTenantService personTenantService,
      final PeopleInternalApiConnector peopleConnector) {
    _personChangePublisher = personChangePublisher;
    _personTenantService = personTenantService;
    _peopleConnector = peopleConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_PERSON_CHANGE_EVENTS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "9.8.0-68");
  }

  @Override
  public boolean preconditionsMet() {
    // Both conditions are required; neither the tenant service nor the people connector's
    // availability is checked here.
    return _personChangePublisher.ready() && _peopleConnector.hasSameJucoVersion();
  }

  @Override
  public void process() {
    // Tenants are republished first; if that call throws, publishAllPersons is never reached and
    // both steps run again on the next pass.
    _personTenantService.republishAllPersonTenants();

    _personChangePublisher.publishAllPersons();
  }

  @Override
  public int getProcessorVersion() {
    // Recorded with the REQUIRED entry, so it shows up in the last-execution records that
    // UpdateBehaviour reads.
    return 9;
  }
}
