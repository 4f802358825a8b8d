/*
 * Internal endpoints under /internal/profile/scim/fieldmapping that identify the tenant only by
 * the tenantId query parameter, without an authorization context. The republish endpoint asks
 * ScimFieldMappingService to publish the tenant's field mapping again. The extension-attributes
 * endpoint combines two ScimConfigService reads into one ScimExtensionAttributesData response.
 * Both handlers check for a missing tenant first.
 */
package de.braretix.profile.migration.api.controller;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimConfigService;
import de.braretix.onx.scim.business.ScimFieldMappingService;
import de.braretix.onx.scim.model.config.ScimAvailableFieldData;
import de.braretix.profile.migration.api.controller.scimconfig.ScimExtensionAttributesData;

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

    private static final Logger LOG =
            LoggerFactory.getLogger(ScimInternalController.class);

    /**
     * Handles republishing only; all reads go through _scimConfigService.
     */
    private final ScimFieldMappingService _scimFieldMappingService;
    private final ScimConfigService _scimConfigService;

    @Autowired
    public ScimInternalController(
            final ScimFieldMappingService scimFieldMappingService,
            final ScimConfigService scimConfigService) {

        _scimFieldMappingService = scimFieldMappingService;
        _scimConfigService = scimConfigService;
    }

    @PostMapping("/republish")
    public ResponseEntity<Void> republishFieldMapping(
            @RequestParam("tenantId") final @Nullable TenantId tenantId) {

        // The parameter is declared Nullable, so a null value is handled explicitly: the handler
        // logs an error and returns 400 with no body, and the service is never called.
        if (tenantId == null) {
            LOG.error("Tried to republish fieldMapping without supplying a tenantId");
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

        _scimFieldMappingService.republishFieldMapping(tenantId);
        // The response is 200 with an empty body once the republish call returns without throwing.
        return ResponseEntity.ok().build();
    }

    @GetMapping("/extension-attributes")
    public ResponseEntity<ScimExtensionAttributesData> getAvailableExtensionAttributes(
            @RequestParam("tenantId") final @Nullable TenantId tenantId) {

        // This uses the same null guard as republish, returning 400 before either service read
        // runs.
        if (tenantId == null) {
            LOG.error("Tried to retrieve available SCIM extension attributes without supplying a tenantId");
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

        // There are two separate service calls, one for the available field data and one for
        // extension attribute names; the response record pairs them without merging them.
        final List<ScimAvailableFieldData> availableScimFields  = _scimConfigService.getAvailableScimFields(tenantId);
        final List<String> extensionScimFields = _scimConfigService.getAvailableScimExtensionAttributes(tenantId);

        return ResponseEntity.ok(new ScimExtensionAttributesData(availableScimFields, extensionScimFields));
    }
}
