/*
 * Registers the news migration as a server version update step identified as MIGRATE_NEWS. The
 * update framework consults getUpdateBehaviour and preconditionsMet, then calls process. process
 * republishes tenants, persons and user groups, and only then hands over to
 * SnowballMigrationService.startMigration, which does the actual channel, post and cover
 * migration. The five collaborators are injected once by Spring and are only read afterwards.
 */
package de.braretix.onx.news.migration;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class MigrateSnowballUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private static final Logger LOG = LoggerFactory.getLogger(MigrateSnowballUpdateProcessor.class);

  private final SnowballMigrationService _snowballMigrationService;
  private final PeopleInternalApiConnector _peopleInternalApiConnector;
  private final AdminInternalConnector _adminInternalConnector;
  private final PersonChangesPublisher _personChangesPublisher;
  private final NewsInternalApiConnector _newsInternalApiConnector;

  @Autowired
  public MigrateSnowballUpdateProcessor(SnowballMigrationService snowballMigrationService,
                                        PeopleInternalApiConnector peopleInternalApiConnector,
                                        AdminInternalConnector adminInternalConnector,
                                        PersonChangesPublisher personChangesPublisher,
                                        NewsInternalApiConnector newsInternalApiConnector) {
    _snowballMigrationService = snowballMigrationService;
    _peopleInternalApiConnector = peopleInternalApiConnector;
    _adminInternalConnector = adminInternalConnector;
    _personChangesPublisher = personChangesPublisher;
    _newsInternalApiConnector = newsInternalApiConnector;
  }

  @Nonnull
  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.MIGRATE_NEWS;
  }

  @Nonnull
  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // The behaviour is built from this processor and the fixed version string "12.20"; going by
    // the factory name, the step is bound to that version and to the master node.
    return UpdateBehaviour.onceOnMasterForVersion(this, "12.20");
  }

  @Override
  public int getProcessorVersion() {
    // Reported to the update framework together with the process type; it stays 0 here.
    return 0;
  }

  // Both apis need to be available to migrate.
  @Override
  public boolean preconditionsMet() {
    // The && short-circuits, so the news API availability is only queried when the people API
    // reports the same version.
    return _peopleInternalApiConnector.hasSameJucoVersion() && _newsInternalApiConnector.isAvailable();
  }

  @Override
  public void process() {
    // If any of the four steps below throws, the "Finished" line is never logged, so a missing
    // finish entry marks an aborted run.
    LOG.info("Starting migrateSnowball");
    // The three republish calls all complete before startMigration, so their publications are sent
    // before any channel or post is migrated.
    _adminInternalConnector.republishAllTenants();
    _personChangesPublisher.publishAllPersons();
    _peopleInternalApiConnector.publishAllUserGroups();
    _snowballMigrationService.startMigration();
    LOG.info("Finished migrateSnowball");
  }

}
