/*
 * Exposes SCIM group create, read, query, replace, patch and delete over HTTP, each scoped to the
 * tenant taken from the authorization context. Each handler validates and parses its input, hands
 * the work to the groups service, then turns the resulting group into a response resource. That
 * conversion goes through a fresh ResourcePreparer built from the group type definition, the
 * caller's attribute selection and a tenant-specific external base URI. Bad ids and conflicting
 * attribute parameters become SCIM bad-request errors before the service is called. The query
 * handler carries checked errors out of its per-item mapping in an unchecked wrapper and unwraps
 * them afterwards.
 */
package de.braretix.api.scim.controller;

import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.ResourceNotFoundException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.exceptions.ServerErrorException;
import com.unboundid.scim2.common.messages.ListResponse;
import com.unboundid.scim2.common.messages.PatchRequest;
import com.unboundid.scim2.common.messages.SearchRequest;
import com.unboundid.scim2.common.messages.SortOrder;
import com.unboundid.scim2.common.types.GroupResource;
import com.unboundid.scim2.server.utils.ResourceTypeDefinition;

import de.braretix.api.scim.auth.ScimAuthorizationContext;
import de.braretix.onx.scim.business.ScimGroupsService;
import de.braretix.onx.scim.model.ScimPage;
import de.braretix.onx.scim.util.PatchRequestUtils;
import de.braretix.onx.scim.util.ResourcePreparer;
import de.braretix.onx.scim.util.ScimLoggingUtils;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.net.URI;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import tools.jackson.core.JacksonException;

/**
 * SCIM Controller responsible for Groups
 */
@RestController
@RequestMapping(path = ScimGroupsController.SCIM_INTERNAL_GROUPS_PATH, produces = "application/scim+json")
@SuppressWarnings({"checkstyle:ClassFanOutComplexity", "PMD.GodClass"})
public class ScimGroupsController {

    // Internal mapping path for this controller; the locations built for responses use the
    // external "/scim/Groups" path from groupsBaseUri instead.
    public static final String SCIM_INTERNAL_GROUPS_PATH = "/api/scim/v2/Groups";
    private static final Logger LOG = LoggerFactory.getLogger(ScimGroupsController.class);
    private final ScimGroupsService _groupsService;
    private final ResourceTypeDefinition _groupResourceTypeDefinition;
    private final ScimBaseUriResolver _baseUriResolver;

    // The qualifier selects the group definition among the several ResourceTypeDefinition beans
    // that ScimSchemaConfig declares; without it injection would be ambiguous.
    @Autowired
    public ScimGroupsController(
            final ScimBaseUriResolver baseUriResolver,
            final ScimGroupsService groupsService,
            @Qualifier("groupResourceTypeDefinition") final ResourceTypeDefinition groupResourceTypeDefinition) {
        _groupsService = groupsService;
        _groupResourceTypeDefinition = groupResourceTypeDefinition;
        _baseUriResolver = baseUriResolver;
    }

    /**
     * Serves <code>GET /Groups</code>.
     *
     * @param authCtx authorization context.
     * @param filter passed filter.
     * @param sortBy passed sortBy.
     * @param sortOrder passed sortOrder.
     * @param startIndex passed startIndex.
     * @param count passed count.
     * @return list response with filtered groups
     * @throws ScimException if request is not valid
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    @GetMapping
    public ResponseEntity<ListResponse<GenericScimResource>> queryGroups(
            final ScimAuthorizationContext authCtx,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes,
            @RequestParam(value = "filter", required = false) final @Nullable String filter,
            @RequestParam(value = "sortBy", required = false) final @Nullable String sortBy,
            @RequestParam(value = "sortOrder", required = false, defaultValue = "ASCENDING")
            final @Nullable SortOrder sortOrder,
            @RequestParam(value = "startIndex", required = false) final @Nullable Integer startIndex,
            @RequestParam(value = "count", required = false) final @Nullable Integer count)
            throws ScimException {
        // Rejected before any lookup: a request with attributes=displayName and
        // excludedAttributes=members gets a 400 and the service is never called.
        if (attributes != null && excludedAttributes != null) {
            throw new BadRequestException(
                    "Parameters attributes and excludedAttributes are " +
                            "mutually exclusive.");
        }
        // A missing sortOrder arrives as ASCENDING through the request parameter default; the
        // other optional values stay null and are left to the service to interpret.
        var searchRequest = new SearchRequest(
                attributes, excludedAttributes,
                filter, sortBy, sortOrder, startIndex, count);
        // Resolved once so every item on the page is trimmed against the same tenant base URI.
        var groupsBaseUri = groupsBaseUri(authCtx);
        try {
            // Each found group is trimmed through the overload that rethrows BadRequestException
            // unchecked, because the mapping lambda cannot throw checked exceptions.
            ScimPage<GenericScimResource> page = _groupsService.find(searchRequest, authCtx.tenantId())
                    .map(group -> trimGroup(groupsBaseUri, group, attributes, excludedAttributes));
            return ResponseEntity.ok(new ListResponse<>(
                    page.totalResults(),
                    page.items(),
                    page.startIndex(),
                    page.itemsPerPage()
            ));
        } catch (ScimRuntimeException e) {
            // The original BadRequestException keeps its message and scimType for the client.
            if (e.getCause() instanceof BadRequestException cause) {
                // The unwrapped BadRequestException is rethrown unchanged.
                throw cause;
            }
            // Any other wrapped failure still becomes a bad request, with a null message and the
            // wrapper as its cause.
            throw new BadRequestException((String) null, e);
        }
    }

    // The id is parsed before the service call, so a malformed id yields invalidValue rather than
    // a lookup.
    @GetMapping("/{id}")
    public ResponseEntity<GenericScimResource> getGroupById(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ResourceNotFoundException, BadRequestException {
        GroupResource group = _groupsService.byId(parseId(id), authCtx.tenantId());
        return ResponseEntity.ok(trimGroup(
                groupsBaseUri(authCtx), attributes, excludedAttributes,
                preparer -> preparer.trimRetrievedResource(group)));
    }

    /**
     * Serves <code>POST /Groups</code>.
     *
     * @param group              SCIM group resource.
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return response to POST request
     * @throws ScimException if request is not valid
     */
    @PostMapping
    public ResponseEntity<GenericScimResource> createGroup(
            final ScimAuthorizationContext authCtx,
            @RequestBody final GroupResource group,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ScimException {
        // The payload is logged before the service call, so it is recorded even when creation
        // fails.
        ScimLoggingUtils.logRequestPayload("SCIM create group request - payload: {}", group);
        GroupResource createdGroup = _groupsService.create(group, authCtx.tenantId());
        // Both the stored group and the submitted one are handed to the preparer.
        GenericScimResource trimmed = trimGroup(
                groupsBaseUri(authCtx), attributes, excludedAttributes,
                preparer -> preparer.trimCreatedResource(createdGroup, group));
        // The 201 Location header comes from the created group's meta; a group returned without
        // meta fails here with a NullPointerException.
        return ResponseEntity.created(Objects.requireNonNull(createdGroup.getMeta()).getLocation())
                .body(trimmed);
    }

    /**
     * Serves <code>DELETE /Groups/{id}</code>.
     *
     * @param id resource id.
     * @return response to DELETE request
     * @throws ScimException if request is not valid
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteGroupById(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id)
            throws ScimException {
        // Success returns 204 with no body; errors from parsing or the service propagate as
        // ScimException.
        _groupsService.delete(parseId(id), authCtx.tenantId());
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    /**
     * Serves <code>PATCH /Groups/{id}</code>.
     *
     * @param authCtx            authorization context.
     * @param id                 group id
     * @param patchRequest       patch request
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return response to PATCH request
     * @throws ScimException if request is not valid
     */
    @PatchMapping("/{id}")
    public ResponseEntity<GenericScimResource> patchGroup(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id,
            @RequestBody final PatchRequest patchRequest,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ScimException {

        // Logged before the id is parsed, so malformed ids still appear in the log.
        ScimLoggingUtils.logRequestPayload("SCIM patch group request for id {} - payload: {}", id, patchRequest);
        var groupId = parseId(id);
        // Ids are checked first, then the operation count, both before the service sees the patch.
        PatchRequestUtils.validateOperationCount(patchRequest);
        try {
            // The trimming receives the patch operations so the response can be shaped by what was
            // modified.
            var group = _groupsService.patch(groupId, patchRequest, authCtx.tenantId());
            return ResponseEntity.ok(trimGroup(
                    groupsBaseUri(authCtx), attributes, excludedAttributes,
                    preparer -> preparer.trimModifiedResource(group, patchRequest.getOperations())));
        } catch (JacksonException e) {
            // The Jackson message is only logged; the client sees a server error naming the group
            // id.
            String msg = String.format("UNKNOWN - could not parse group patch request for group id %s", id);
            LOG.error("{} - message: {}", msg, e.getMessage());
            throw new ServerErrorException(msg);
        }
    }

    /**
     * Serves <code>PUT /Groups/{id}</code>.
     *
     * @param authCtx            authorization context.
     * @param id                 group id
     * @param group              SCIM group resource
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return response to PUT request
     * @throws ScimException if request is not valid
     */
    @PutMapping("/{id}")
    public ResponseEntity<GenericScimResource> replaceGroup(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id,
            @RequestBody final GroupResource group,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ScimException {
        ScimLoggingUtils.logRequestPayload("SCIM replace group request for id {} - payload: {}", id, group);
        GroupResource updatedGroup = _groupsService.replace(parseId(id), group, authCtx.tenantId());
        return ResponseEntity.ok(trimGroup(groupsBaseUri(authCtx), attributes, excludedAttributes,
                preparer -> preparer.trimReplacedResource(updatedGroup, group)));
    }

    private URI groupsBaseUri(final ScimAuthorizationContext authCtx) {
        // Builds the externally visible groups URI for the tenant via the base URI resolver.
        return _baseUriResolver.externalUri(authCtx.tenantId(), "/scim/Groups");
    }

    private GenericScimResource trimGroup(
            final URI groupsBaseUri,
            final GroupResource group,
            final @Nullable Set<String> attributes,
            final @Nullable Set<String> excludedAttributes) {
        // Single-group variant of trimGroup used for retrieved groups.
        try {
            return trimGroup(
                    groupsBaseUri, attributes, excludedAttributes,
                    preparer -> preparer.trimRetrievedResource(group));
        } catch (BadRequestException e) {
            // rethrown unchecked so it can pass through the page mapping
            throw new ScimRuntimeException(e);
        }
    }

    private static UserGroupId parseId(final String id) throws BadRequestException {
        try {
            // UUID.fromString throws IllegalArgumentException for malformed text; "abc" therefore
            // ends as a 400 with scimType invalidValue.
            return new UserGroupId(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            throw new BadRequestException("Supplied ID is not a UUID", "invalidValue");
        }
    }

    // A new preparer is created for every call, carrying the attribute selection and base URI; the
    // caller's function picks which trim to apply. Since a Function cannot throw checked
    // exceptions, the declared BadRequestException can come only from the ResourcePreparer
    // constructor.
    private <T extends GenericScimResource> T trimGroup(
            final URI groupsBaseUri,
            final @Nullable Set<String> attributes,
            final @Nullable Set<String> excludedAttributes,
            final Function<ResourcePreparer<GroupResource>, T> trimFunc
    ) throws BadRequestException {
        ResourcePreparer<GroupResource> resourcePreparer = new ResourcePreparer<>(_groupResourceTypeDefinition,
                attributes, excludedAttributes,
                groupsBaseUri);
        return trimFunc.apply(resourcePreparer);
    }

}
