/*
 * Exposes internal endpoints under /internal/profile/scim/fieldmapping, where the tenant is given
 * as a query parameter instead of an authorization context. One endpoint asks
 * ScimFieldMappingService to republish a tenant's field mapping. The other collects the available
 * fields and extension attribute names from ScimConfigService into a single
 * ScimExtensionAttributesData. Both endpoints share the same guard: a null tenantId is logged and
 * answered with 400 before any service is called.
 */
package de.braretix.api.profilemigration.controller;

import de.braretix.api.profilemigration.controller.scimconfig.ScimExtensionAttributesData;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimConfigService;
import de.braretix.onx.scim.business.ScimFieldMappingService;
import de.braretix.onx.scim.model.config.ScimAvailableFieldData;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/internal/profile/scim/fieldmapping")
public class ScimInternalController {

  private static final Logger LOG = LoggerFactory.getLogger(ScimInternalController.class);

  private final ScimFieldMappingService _scimFieldMappingService;

  private final ScimConfigService _scimConfigService;

  @Autowired
  public ScimInternalController(
      final ScimFieldMappingService scimFieldMappingService,
      final ScimConfigService scimConfigService) {
    _scimFieldMappingService = scimFieldMappingService;
    _scimConfigService = scimConfigService;
  }

  @PostMapping(path = "/republish")
  public ResponseEntity<Void> republishFieldMapping(
      @RequestParam(name = "tenantId") final @Nullable TenantId tenantId) {
    // A null tenant ends here with an empty 400 response and an error log; the service is not
    // touched.
    if (tenantId == null) {
      LOG.error("Tried to republish fieldMapping without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }
    _scimFieldMappingService.republishFieldMapping(tenantId);
    // Reached only after the republish call returns without throwing; answers 200 with no body.
    return ResponseEntity.ok().build();
  }

  @GetMapping(path = "/extension-attributes")
  public ResponseEntity<ScimExtensionAttributesData> getAvailableExtensionAttributes(
      @RequestParam(name = "tenantId") final @Nullable TenantId tenantId) {
    // Same guard as the republish endpoint, so the service reads below always receive a tenant.
    if (tenantId == null) {
      LOG.error("Tried to retrieve available SCIM extension attributes without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }
    // The two lists are fetched in separate service calls for the same tenant and passed in the
    // order the record declares its components.
    final List<ScimAvailableFieldData> availableScimFields =
        _scimConfigService.getAvailableScimFields(tenantId);
    final List<String> extensionScimFields =
        _scimConfigService.getAvailableScimExtensionAttributes(tenantId);
    return ResponseEntity.ok(
        new ScimExtensionAttributesData(availableScimFields, extensionScimFields));
  }
}
