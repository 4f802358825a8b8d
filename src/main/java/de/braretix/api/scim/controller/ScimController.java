/*
 * Serves the read-only SCIM discovery endpoints: the service provider configuration, the schema
 * list and the resource-type list, with lookups of a single schema or resource type by ID or name.
 * The tenant is taken from the ScimAuthorizationContext on every call. Schemas are the two core
 * schemas plus that tenant's extension schemas, and resource types are rebuilt on each request
 * from the user and group definitions with matching tenant extensions attached. Each schema or
 * resource type returned goes through a ResourcePreparer whose base URI is resolved per tenant,
 * and the list endpoints refuse any filter parameter with ForbiddenException.
 */
package de.braretix.api.scim.controller;

import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.ForbiddenException;
import com.unboundid.scim2.common.exceptions.ResourceNotFoundException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.messages.ListResponse;
import com.unboundid.scim2.common.types.AuthenticationScheme;
import com.unboundid.scim2.common.types.BulkConfig;
import com.unboundid.scim2.common.types.ChangePasswordConfig;
import com.unboundid.scim2.common.types.ETagConfig;
import com.unboundid.scim2.common.types.FilterConfig;
import com.unboundid.scim2.common.types.PatchConfig;
import com.unboundid.scim2.common.types.ResourceTypeResource;
import com.unboundid.scim2.common.types.SchemaResource;
import com.unboundid.scim2.common.types.ServiceProviderConfigResource;
import com.unboundid.scim2.common.types.SortConfig;
import com.unboundid.scim2.server.utils.ResourceTypeDefinition;

import de.braretix.api.scim.auth.ScimAuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimExtensionSchemaService;
import de.braretix.onx.scim.util.ResourcePreparer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Defines the public API of this application SCIM service
 */
@RestController
@RequestMapping(
        path = ScimController.SCIM_INTERNAL_BASE_PATH,
        produces = "application/scim+json")
public class ScimController {
    /**
     * Base path for every mapping in this controller; it is public, so it can be referenced
     * outside the class.
     */
    public static final String SCIM_INTERNAL_BASE_PATH = "/api/scim/v2";

    private static final Logger LOG = LoggerFactory.getLogger(ScimController.class);

    /**
     * Supplies the per-tenant extension schemas; it is queried on each schema or resource-type
     * request rather than cached here.
     */
    private final ScimExtensionSchemaService _extensionSchemaService;
    /**
     * The ResourceTypes and Schemas definitions are used only to build resource preparers, while
     * the user and group definitions are the sources of the listed resource types.
     */
    private final ResourceTypeDefinition _resourceTypeDefinition;
    private final ResourceTypeDefinition _schemasTypeDefinition;
    private final ResourceTypeDefinition _userResourceTypeDefinition;
    private final ResourceTypeDefinition _groupResourceTypeDefinition;

    /**
     * Core schemas that head every schema list, before any tenant extensions.
     */
    private final SchemaResource _coreUser;
    private final SchemaResource _coreGroup;

    /**
     * Resolves the tenant-specific external URI from which returned resources get their location.
     */
    private final ScimBaseUriResolver _baseUriResolver;

    public ScimController(
            final ScimBaseUriResolver baseUriResolver,
            final ScimExtensionSchemaService extensionSchemaService,
            @Qualifier("resourceTypeResourceTypeDefinition") final ResourceTypeDefinition resourceTypeDefinition,
            @Qualifier("schemaResourceTypeDefinition") final ResourceTypeDefinition schemasTypeDefinition,
            @Qualifier("userResourceTypeDefinition") final ResourceTypeDefinition userResourceTypeDefinition,
            @Qualifier("groupResourceTypeDefinition") final ResourceTypeDefinition groupResourceTypeDefinition,
            @Qualifier("coreUserSchema") final SchemaResource coreUser,
            @Qualifier("coreGroupSchema") final SchemaResource coreGroup) {
        _extensionSchemaService = extensionSchemaService;
        _resourceTypeDefinition = resourceTypeDefinition;
        _schemasTypeDefinition = schemasTypeDefinition;
        _userResourceTypeDefinition = userResourceTypeDefinition;
        _groupResourceTypeDefinition = groupResourceTypeDefinition;
        _coreUser = coreUser;
        _coreGroup = coreGroup;
        _baseUriResolver = baseUriResolver;
    }

    /**
     * Lists the SCIM service provider's configuration information.
     *
     * @return the service provider's configuration information.
     */
    @GetMapping("/ServiceProviderConfig")
    public ServiceProviderConfigResource getServiceProviderConfig(final ScimAuthorizationContext authCtx) {
        // The tenant is only logged, and every tenant gets the same configuration. PATCH, password
        // change and sorting are supported; bulk is disabled with zero limits; filtering is
        // supported with at most 1000 results; ETags are off; and an OAuth2 bearer token is the
        // primary authentication scheme.
        LOG.debug("getServiceProviderConfig: Currently ignoring TenantId {}.", authCtx.tenantId());
        return new ServiceProviderConfigResource(
                "https://support.example/hc/de/articles/14798826209426",
                new PatchConfig(true),
                new BulkConfig(false, 0, 0),
                new FilterConfig(true, 1000),
                new ChangePasswordConfig(true),
                new SortConfig(true),
                new ETagConfig(false),
                List.of(AuthenticationScheme.createOAuth2BearerToken(true)));
    }

    /**
     * Returns the schemas supported by this SCIM service.
     *
     * @param filter the filter to apply to the call.
     * @return the schemas supported by this SCIM service.
     * @throws ForbiddenException Filtering not allowed for schemas or resource types.
     * @throws BadRequestException if the resource preparer cannot be created.
     */
    @GetMapping("/Schemas")
    public ListResponse<GenericScimResource> getSchemas(
            final ScimAuthorizationContext authCtx,
            @RequestParam(value = "filter", required = false) final @Nullable String filter)
            throws ForbiddenException, BadRequestException {
        // Any filter, even an empty string, is refused, because only null counts as absent.
        if (filter != null) {
            throw new ForbiddenException("Filtering not allowed");
        }
        // The preparer is built before the list so each schema gets its resource type and location
        // as it is mapped; the location base comes from the resolver applied to "/scim/Schemas",
        // not from the request path.
        final ResourcePreparer<GenericScimResource> resourcePreparer = getResourcePreparer(authCtx, _schemasTypeDefinition, "/scim/Schemas");
        return new ListResponse<>(
                getSchemas(authCtx.tenantId()).stream()
                        .map(schema -> prepareResource(schema.asGenericScimResource(), resourcePreparer))
                        .toList());
    }

    /**
     * Returns the indicated schema.
     *
     * @param id the ID or name of the schema to return.
     * @return the indicated schema.
     * @throws ResourceNotFoundException No schema found for the specified ID or name.
     */
    @GetMapping("/Schemas/{id}")
    public GenericScimResource getSchema(@PathVariable("id") final String id, final ScimAuthorizationContext authCtx) throws ScimException {
        // Scans in list order and returns the first schema whose ID or name equals the path value
        // exactly, case included; the preparer is created first, so its BadRequestException can
        // occur even for an unknown ID.
        final ResourcePreparer<GenericScimResource> resourcePreparer = getResourcePreparer(authCtx, _schemasTypeDefinition, "/scim/Schemas");
        for (final SchemaResource schema : getSchemas(authCtx.tenantId())) {
            if (matchesIdOrName(id, schema.getId(), schema.getName())) {
                return prepareResource(schema.asGenericScimResource(), resourcePreparer);
            }
        }

        throw new ResourceNotFoundException("No schema defined with ID or name " + id);
    }

    /**
     * Lists the resource types supported by this SCIM service.
     *
     * @param filter the filter to apply to the call.
     * @return the resource types supported by this SCIM service.
     * @throws ForbiddenException Filtering is not allowed.
     * @throws BadRequestException if the resource preparer cannot be created.
     */
    @GetMapping("/ResourceTypes")
    public ListResponse<GenericScimResource> getResourceTypes(
            final ScimAuthorizationContext authCtx,
            @RequestParam(value = "filter", required = false) final @Nullable String filter)
            throws ForbiddenException, BadRequestException {
        if (filter != null) {
            throw new ForbiddenException("Filtering not allowed");
        }
        final ResourcePreparer<GenericScimResource> resourcePreparer = getResourcePreparer(authCtx, _resourceTypeDefinition, "/scim/ResourceTypes");
        return new ListResponse<>(
                resourceTypes(authCtx.tenantId()).stream()
                        .map(resourceType -> prepareResource(resourceType.asGenericScimResource(), resourcePreparer))
                        .toList());
    }

    /**
     * Returns the indicated resource type.
     *
     * @param id the ID or name of the resource type to return.
     * @return the indicated resource type.
     * @throws ResourceNotFoundException No resource type found for the specified ID or name.
     */
    @GetMapping("/ResourceTypes/{id}")
    public GenericScimResource getResourceType(@PathVariable("id") final String id, final ScimAuthorizationContext authCtx)
            throws ScimException {
        // Uses the same first-match rule as getSchema, over the tenant's rebuilt resource types.
        final ResourcePreparer<GenericScimResource> resourcePreparer = getResourcePreparer(authCtx, _resourceTypeDefinition, "/scim/ResourceTypes");
        for (final ResourceTypeResource resourceType : resourceTypes(authCtx.tenantId())) {
            if (matchesIdOrName(id, resourceType.getId(), resourceType.getName())) {
                return prepareResource(resourceType.asGenericScimResource(), resourcePreparer);
            }
        }

        throw new ResourceNotFoundException("No resource type defined with ID or name " + id);
    }

    /**
     * Fetches the tenant's extension schemas once and applies them to both definitions; a
     * definition that is not discoverable is left out, so the list can have zero, one or two
     * entries.
     */
    private List<ResourceTypeResource> resourceTypes(final TenantId tenantId) {
        // re-create the discoverable resource type resources with the tenant's extension schemas added
        final List<SchemaResource> extensionSchemas = _extensionSchemaService.getExtensionSchemas(tenantId);
        return Stream.of(_userResourceTypeDefinition, _groupResourceTypeDefinition)
                .filter(ResourceTypeDefinition::isDiscoverable)
                .map(definition -> withExtensions(definition.toScimResource(), extensionSchemas))
                .toList();
    }

    /**
     * Builds a copy of the resource type whose extensions are its existing ones followed by tenant
     * schemas whose ID ends with ":" plus the type's name. Each is added as not required and is
     * skipped if already present. For a type named User, an extension whose ID ends in ":User" is
     * attached, and one ending in ":Group" is not.
     */
    private static ResourceTypeResource withExtensions(
            final ResourceTypeResource resourceType,
            final List<SchemaResource> extensionSchemas) {
        final String resourceTypeSuffix = ":" + resourceType.getName();
        final List<ResourceTypeResource.SchemaExtension> schemaExtensions = new ArrayList<>();
        // The original extension list may be null, so it is copied only when present.
        if (resourceType.getSchemaExtensions() != null) {
            schemaExtensions.addAll(resourceType.getSchemaExtensions());
        }
        extensionSchemas.stream()
                .filter(schema -> schema.getId().endsWith(resourceTypeSuffix))
                .map(schema -> new ResourceTypeResource.SchemaExtension(URI.create(schema.getId()), false))
                .filter(extension -> !schemaExtensions.contains(extension))
                .forEach(schemaExtensions::add);
        // A new resource is returned instead of changing the one from toScimResource, and an empty
        // extension list is passed as null.
        return new ResourceTypeResource(
                resourceType.getId(),
                resourceType.getName(),
                resourceType.getDescription(),
                resourceType.getEndpoint(),
                resourceType.getSchema(),
                schemaExtensions.isEmpty() ? null : schemaExtensions);
    }

    private ResourcePreparer<GenericScimResource> getResourcePreparer(
            final ScimAuthorizationContext authCtx,
            final ResourceTypeDefinition resourceTypeDefinition,
            final String resourcePath)
            throws BadRequestException {
        // The preparer gets the definition and the resolver's external URI for this tenant and
        // resource path; the two middle arguments are null.
        return new ResourcePreparer<>(resourceTypeDefinition, null, null, _baseUriResolver.externalUri(authCtx.tenantId(), resourcePath));
    }

    /**
     * Exact, case-sensitive match on either field; a null ID or name never matches, because
     * expected is the receiver of equals.
     */
    private static boolean matchesIdOrName(final String expected, final @Nullable String id, final @Nullable String name) {
        return expected.equals(id) || expected.equals(name);
    }

    /**
     * Lets the preparer set the resource type and location on the given resource, then returns
     * that same instance so the call fits inside a stream map.
     */
    private static GenericScimResource prepareResource(
            final GenericScimResource resource,
            final ResourcePreparer<GenericScimResource> resourcePreparer) {
        resourcePreparer.setResourceTypeAndLocation(resource);
        return resource;
    }

    /**
     * Returns a new list on each call, ordered core user, core group, then the tenant's extension
     * schemas in the order the service returns them.
     */
    private List<SchemaResource> getSchemas(final TenantId tenantId) {
        final List<SchemaResource> schemas = new ArrayList<>();
        schemas.add(_coreUser);
        schemas.add(_coreGroup);
        schemas.addAll(_extensionSchemaService.getExtensionSchemas(tenantId));
        return schemas;
    }
}
