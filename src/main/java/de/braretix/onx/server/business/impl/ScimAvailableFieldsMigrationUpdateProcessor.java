/*
 * Update step that walks every tenant and asks the SCIM config service to move each tenant's
 * unmapped SCIM attributes into available fields, registered to run once on the primary for
 * version 26.7.0. It declares no preconditionsMet, so the interface's default gate applies.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimConfigService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScimAvailableFieldsMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final TenantDAO _tenantDAO;
  private final ScimConfigService _scimConfigService;

  @Autowired
  public ScimAvailableFieldsMigrationUpdateProcessor(
    final TenantDAO tenantDAO,
    final ScimConfigService scimConfigService
  ) {
    _tenantDAO = tenantDAO;
    _scimConfigService = scimConfigService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.MIGRATE_SCIM_AVAILABLE_FIELDS;
  }
  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.7.0");
  }

  @Override
  public void process() {
    // Tenants are handled one after another with no catch, so an exception for one tenant ends the
    // loop and leaves later tenants unprocessed; an empty tenant list does nothing.
    for (final TenantId tenantId : _tenantDAO.getAllTenants()) {
      _scimConfigService.migrateUnmappedScimAttributesToAvailableFields(tenantId);
    }
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
