/*
 * Republishes the SCIM field mapping of every tenant as a Spring-managed version update processor.
 * process reads all tenant ids from the tenant DAO and hands each one to the SCIM field mapping
 * service in turn. The class does not override preconditionsMet. Since it is concrete, the
 * interface must supply a default for that method.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimFieldMappingService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepublishScimFieldMappingsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final TenantDAO _tenantDAO;

  private final ScimFieldMappingService _scimFieldMappingService;

  @Autowired
  public RepublishScimFieldMappingsUpdateProcessor(final TenantDAO tenantDAO,
      final ScimFieldMappingService scimFieldMappingService) {
    _tenantDAO = tenantDAO;
    _scimFieldMappingService = scimFieldMappingService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REPUBLISH_SCIM_FIELD_MAPPINGS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Passes this processor and the version string "26.8.0" to the factory.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.8.0");
  }

  @Override
  public void process() {
    // republish field mapping for each tenant
    for (final TenantId tenantId : _tenantDAO.getAllTenants()) {
      _scimFieldMappingService.republishFieldMapping(tenantId);
    }
  }

  @Override
  public int getProcessorVersion() {
    return 2;
  }
}
