/*
 * Serves the tenant-manager endpoints under /scim/config that read the tenant's SCIM field mapping
 * configuration, create a field mapping and save the available fields. Each handler calls
 * checkTenantManager on the authorization context before doing anything else. It then takes the
 * tenant from that context and delegates to ScimConfigService. The injected service is the only
 * state the controller holds.
 */
package de.braretix.api.profilemigration.controller;

import com.google.common.collect.SetMultimap;

import de.braretix.api.profilemigration.controller.scimconfig.SaveScimAvailableFieldsRequest;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimConfigService;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.model.config.ScimFieldMappingConfigData;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/scim/config")
public class ScimConfigController {

  /**
   * Allowed values for the lang parameter; contains is an exact, case-sensitive match, so "DE",
   * "fr" or an empty string are rejected.
   */
  private static final Set<String> SUPPORTED_LANGUAGES = Set.of("en", "de");

  private final ScimConfigService _scimConfigService;

  @Autowired
  public ScimConfigController(final ScimConfigService scimConfigService) {
    _scimConfigService = scimConfigService;
  }

  @GetMapping
  public ResponseEntity<ScimFieldMappingConfigData> getFieldMappingData(
      @AuthorizedContext final AuthorizationContext authCtx,
      @RequestParam(name = "lang", defaultValue = "de") final String lang) {
    // The authorization check runs first, so the lang validation and the service lookup happen
    // only after it returns.
    authCtx.checkTenantManager();
    // A request without lang gets "de" from defaultValue. For lang=fr, the message lists the
    // allowed set and no service call is made.
    if (!SUPPORTED_LANGUAGES.contains(lang)) {
      throw new IllegalArgumentException(
          String.format(
              "Unsupported lang '%s', expected one of %s.", lang, SUPPORTED_LANGUAGES));
    }
    // The tenant comes from the caller's context; no request parameter can select it.
    final TenantId tenantId = authCtx.getTenantId();
    return ResponseEntity.ok(_scimConfigService.getFieldMappingConfigData(authCtx, tenantId, lang));
  }

  @GetMapping(path = "/field-mapping")
  public ResponseEntity<ScimFieldMapping> getFieldMapping(
      @AuthorizedContext final AuthorizationContext authCtx) {
    authCtx.checkTenantManager();
    final TenantId tenantId = authCtx.getTenantId();
    return ResponseEntity.ok(_scimConfigService.getFieldMapping(tenantId));
  }

  @PostMapping(
      path = {"/field-mapping"})
  public ResponseEntity<ScimFieldMapping> createFieldMapping(
      @RequestBody final SetMultimap<String, String> fieldMapping,
      @AuthorizedContext final AuthorizationContext authCtx) {
    authCtx.checkTenantManager();
    final TenantId tenantId = authCtx.getTenantId();
    // The caller's user id, converted to a profile id, is passed together with the mapping.
    final ScimFieldMapping mapping =
        _scimConfigService.createFieldMapping(tenantId, fieldMapping, authCtx.getUserId().asProfileId());
    return ResponseEntity.ok(mapping);
  }

  @PutMapping(path = "/available-fields")
  public ResponseEntity<Void> saveAvailableFields(
      @RequestBody final SaveScimAvailableFieldsRequest request,
      @AuthorizedContext final AuthorizationContext authCtx) {
    authCtx.checkTenantManager();
    // Both lists from the request body are forwarded as they are; on success the response is 200
    // with an empty body.
    _scimConfigService.saveAvailableFields(
        authCtx.getTenantId(), request.fields(), request.renamedFields(), authCtx.getUserId().asProfileId());
    return ResponseEntity.ok().build();
  }
}
