/*
 * Serves the tenant manager's SCIM configuration under /scim/config: reading the field mapping
 * config data, reading or creating the tenant's field mapping, and saving the set of available
 * fields. Every handler calls checkTenantManger on the injected authorization context before it
 * does anything else. It then takes the tenant id from that context, not from the request, and
 * delegates to ScimConfigService. Write operations also pass the caller's user id, converted with
 * asProfileId, so the service receives the acting profile.
 */
package de.braretix.profile.migration.api.controller;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimConfigService;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.model.config.ScimFieldMappingConfigData;
import de.braretix.profile.migration.api.controller.scimconfig.SaveScimAvailableFieldsRequest;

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
@RequestMapping("/scim/config")
public class ScimConfigController {

    /**
     * Whitelist for the lang query parameter; with no parameter the value is "de", and anything
     * else, such as "fr", is rejected before the service is called.
     */
    private static final Set<String> SUPPORTED_LANGUAGES = Set.of("en", "de");

    private final ScimConfigService _scimConfigService;

    @Autowired
    public ScimConfigController(
            final ScimConfigService scimConfigService) {
        _scimConfigService = scimConfigService;
    }

    @GetMapping
    public ResponseEntity<ScimFieldMappingConfigData> getFieldMappingData(
            @AuthorizedContext final AuthorizationContext authCtx,
            @RequestParam(name = "lang", defaultValue = "de") final String lang) {
        // Authorization runs before the language check, so a caller who is not a manager never
        // reaches the validation message.
        authCtx.checkTenantManger();
        if (!SUPPORTED_LANGUAGES.contains(lang)) {
            // The message lists the accepted values from the set, so it stays correct when a
            // language is added to SUPPORTED_LANGUAGES.
            throw new IllegalArgumentException(
                    String.format(
                            "Unsupported lang '%s', expected one of %s.",
                            lang,
                            SUPPORTED_LANGUAGES));
        }
        final TenantId tenantId = authCtx.getTenantId();
        // The lang value is passed to the service after validation, together with the whole
        // authorization context.
        return ResponseEntity.ok(_scimConfigService.getFieldMappingConfigData(authCtx, tenantId, lang));
    }

    @GetMapping("/field-mapping")
    public ResponseEntity<ScimFieldMapping> getFieldMapping(
            @AuthorizedContext final AuthorizationContext authCtx) {
        authCtx.checkTenantManger();
        final TenantId tenantId = authCtx.getTenantId();
        return ResponseEntity.ok(_scimConfigService.getFieldMapping(tenantId));
    }

    /**
     * The body is a Guava SetMultimap, so one SCIM field can map to several targets, and a
     * repeated identical key and value pair is kept only once.
     */
    @PostMapping("/field-mapping")
    public ResponseEntity<ScimFieldMapping> createFieldMapping(
            @RequestBody final SetMultimap<String, String> fieldMapping,
            @AuthorizedContext final AuthorizationContext authCtx) {
        authCtx.checkTenantManger();
        final TenantId tenantId = authCtx.getTenantId();
        final var mapping = _scimConfigService.createFieldMapping(tenantId, fieldMapping, authCtx.getUserId().asProfileId());
        return ResponseEntity.ok(mapping);
    }

    @PutMapping("/available-fields")
    public ResponseEntity<Void> saveAvailableFields(
            @RequestBody final SaveScimAvailableFieldsRequest request,
            @AuthorizedContext final AuthorizationContext authCtx) {
        authCtx.checkTenantManger();
        // Because the request record replaces absent lists and maps with empty ones, the service
        // receives an empty collection rather than null when a property is missing from the JSON.
        _scimConfigService.saveAvailableFields(
                authCtx.getTenantId(),
                request.fields(),
                request.renamedFields(),
                authCtx.getUserId().asProfileId());
        // The response is 200 with an empty body; the service call has no result to return.
        return ResponseEntity.ok().build();
    }
}
