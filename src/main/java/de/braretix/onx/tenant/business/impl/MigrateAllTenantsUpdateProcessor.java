/*
 * Server version update step that migrates tenant data and then republishes it. Its
 * UpdateBehaviour ties it to running once on master for version 12.2.0, and preconditionsMet only
 * lets it proceed when the people connector reports the same version. process makes three calls in
 * sequence through the injected tenant migration service, admin connector and people connector.
 */
package de.braretix.onx.tenant.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.tenant.integration.kafka.TenantMigrationService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class MigrateAllTenantsUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private static final Logger LOG =
      LoggerFactory.getLogger(MigrateAllTenantsUpdateProcessor.class);

  private final AdminInternalConnector _adminInternalConnector;
  private final TenantMigrationService _tenantMigrationService;
  private final PeopleInternalApiConnector _peopleInternalApiConnector;

  @Autowired
  public MigrateAllTenantsUpdateProcessor(
      final AdminInternalConnector adminInternalConnector,
      final TenantMigrationService tenantMigrationService,
      final PeopleInternalApiConnector peopleInternalApiConnector) {
    _adminInternalConnector = adminInternalConnector;
    _tenantMigrationService = tenantMigrationService;
    _peopleInternalApiConnector = peopleInternalApiConnector;
  }

  @Nonnull
  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.MIGRATE_ALL_TENANTS;
  }

  @Nonnull
  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "12.2.0");
  }

  @Override
  public int getProcessorVersion() {
    return 2;
  }

  @Override
  public boolean preconditionsMet() {
    // Nothing but the people connector's version match is checked here.
    return _peopleInternalApiConnector.hasSameJucoVersion();
  }

  @Override
  public void process() {
    LOG.info("Starting migrateTenants.");
    // Migration runs first, so the tenants republished next and the user groups published last are
    // read after it has finished.
    _tenantMigrationService.migrateTenants();
    _adminInternalConnector.republishAllTenants();
    _peopleInternalApiConnector.publishAllUserGroups();
  }
}
