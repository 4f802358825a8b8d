package de.braretix.api.scim.controller;

import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.exceptions.ServerErrorException;
import com.unboundid.scim2.common.messages.ListResponse;
import com.unboundid.scim2.common.messages.PatchRequest;
import com.unboundid.scim2.common.messages.SearchRequest;
import com.unboundid.scim2.common.messages.SortOrder;
import com.unboundid.scim2.common.types.UserResource;
import com.unboundid.scim2.server.utils.ResourceTypeDefinition;

import de.braretix.api.scim.auth.ScimAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.scim.business.ScimUsersService;
import de.braretix.onx.scim.model.ScimPage;
import de.braretix.onx.scim.model.ValidUserResource;
import de.braretix.onx.scim.util.PatchRequestUtils;
import de.braretix.onx.scim.util.ResourcePreparer;
import de.braretix.onx.scim.util.ScimLoggingUtils;

import java.net.URI;
import java.util.Objects;
import java.util.Set;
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
 * SCIM Controller responsible for Users
 */
@RestController
@RequestMapping(path = ScimUsersController.SCIM_INTERNAL_USERS_PATH, produces = "application/scim+json")
@SuppressWarnings({"checkstyle:ClassFanOutComplexity", "PMD.GodClass"})
public class ScimUsersController {
    // Requests arrive on this internal path. Locations in responses use the external "/scim/Users"
    // path through the base URI resolver, so changing one path does not change the other.
    public static final String SCIM_INTERNAL_USERS_PATH = "/api/scim/v2/Users";
    private static final Logger LOG = LoggerFactory.getLogger(ScimUsersController.class);
    private final ScimUsersService _userService;
    private final ResourceTypeDefinition _userResourceTypeDefinition;
    private final ScimBaseUriResolver _baseUriResolver;

    @Autowired
    public ScimUsersController(final ScimBaseUriResolver baseUriResolver,
                               final ScimUsersService userService,
                               @Qualifier("userResourceTypeDefinition")
                               final ResourceTypeDefinition userResourceTypeDefinition) {
        _userService = userService;
        _userResourceTypeDefinition = userResourceTypeDefinition;
        _baseUriResolver = baseUriResolver;
    }

    /**
     * Serves <code>GET /Users</code>.
     *
     * @param authCtx        authorization context.
     * @param filter         passed filter.
     * @param sortBy         passed sortBy.
     * @param sortOrder      passed sortOrder.
     * @param startIndex     passed startIndex.
     * @param count          passed count.
     * @param attributes     passed attributes
     * @param excAttributes  passed excluded attributes
     * @return list of users filtered by provided params
     * @throws ScimException if request is not valid
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    @GetMapping
    public ResponseEntity<ListResponse<GenericScimResource>> queryUsers(
            final ScimAuthorizationContext authCtx,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excAttributes,
            @RequestParam(value = "filter", required = false) final @Nullable String filter,
            @RequestParam(value = "sortBy", required = false) final @Nullable String sortBy,
            @RequestParam(value = "sortOrder", required = false, defaultValue = "ASCENDING")
            final @Nullable SortOrder sortOrder,
            @RequestParam(value = "startIndex", required = false) final @Nullable Integer startIndex,
            @RequestParam(value = "count", required = false) final @Nullable Integer count)
            throws ScimException {
        // Checked before any service call: supplying both lists is rejected with 400 and no search
        // runs.
        if (attributes != null && excAttributes != null) {
            throw new BadRequestException(
                    "Parameters attributes and excludedAttributes are mutually exclusive.");
        }
        // When the parameter is absent, sortOrder falls back to ASCENDING. Filter, sortBy,
        // startIndex and count are passed on as null.
        var searchRequest = new SearchRequest(
                attributes, excAttributes, filter, sortBy, sortOrder, startIndex, count);
        // Resolved once per request and shared by every item trimmed below.
        var usersBaseUri = usersBaseUri(authCtx);
        try {
            // The service yields ValidUserResource items, which are unwrapped before trimming. A
            // trimming failure surfaces as ScimRuntimeException because the lambda cannot throw
            // the checked exception, and it is turned back into a 400 below.
            ScimPage<GenericScimResource> page = _userService.find(searchRequest, authCtx.tenantId())
                    .map(ValidUserResource::asUserResource)
                    .map(user -> trimUser(usersBaseUri, user, attributes, excAttributes));
            return ResponseEntity.ok(new ListResponse<>(
                    page.totalResults(),
                    page.items(),
                    page.startIndex(),
                    page.itemsPerPage()
            ));
        } catch (ScimRuntimeException e) {
            // The original BadRequestException keeps its message and scimType for the client.
            if (e.getCause() instanceof BadRequestException cause) {
                throw cause;
            }
            // The cast selects the constructor that takes a String message. The message is null
            // and the caught exception is kept as the cause.
            throw new BadRequestException((String) null, e);
        }
    }

    /**
     * Serves <code>GET /Users/{id}</code>.
     *
     * @param authCtx            authorization context.
     * @param id                 resource id.
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return user SCIM resource
     * @throws ScimException if request is not valid
     */
    @GetMapping("/{id}")
    public ResponseEntity<GenericScimResource> getUserById(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false)
            final @Nullable Set<String> excludedAttributes)
            throws ScimException {
        // The id is parsed first, so a malformed id gets 400 before the service is called. The
        // service result is unwrapped from its ValidUserResource wrapper.
        final UserResource user = _userService.byUid(parseId(id), authCtx.tenantId()).asUserResource();
        return ResponseEntity.ok(trimUser(usersBaseUri(authCtx), attributes, excludedAttributes,
                preparer -> preparer.trimRetrievedResource(user)));
    }

    /**
     * Serves <code>POST /Users</code>.
     *
     * @param authCtx            authorization context.
     * @param user               SCIM user resource.
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return response to POST request
     * @throws ScimException if request is not valid
     */
    @PostMapping
    public ResponseEntity<GenericScimResource> createUser(
            final ScimAuthorizationContext authCtx,
            @RequestBody final UserResource user,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ScimException {
        // The payload is logged before the service is called, so rejected requests are logged too.
        ScimLoggingUtils.logRequestPayload("SCIM create user request - payload: {}", user);
        // The body is wrapped with ValidUserResource.of before the service sees it. Trimming below
        // still receives the raw submitted user next to the created one.
        UserResource createdUser = _userService.create(ValidUserResource.of(user), authCtx.tenantId()).asUserResource();
        GenericScimResource trimmed = trimUser(
                usersBaseUri(authCtx), attributes, excludedAttributes,
                preparer -> preparer.trimCreatedResource(createdUser, user));
        // The Location header comes from the created user's meta. If it is missing, this fails
        // with NullPointerException after create has already run.
        return ResponseEntity.created(Objects.requireNonNull(createdUser.getMeta()).getLocation())
                .body(trimmed);
    }

    /**
     * Serves <code>DELETE /Users/{id}</code>.
     *
     * @param id      resource id.
     * @param authCtx authorization context.
     * @return response to DELETE request
     * @throws ScimException if request is not valid
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteUserById(
            @PathVariable("id") final String id,
            final ScimAuthorizationContext authCtx) throws ScimException {
        // The parameter order differs from the other endpoints. Spring binds by annotation and
        // type, so it has no effect. A malformed id fails before delete; success answers 204 with
        // no body.
        _userService.delete(parseId(id), authCtx.tenantId());
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    /**
     * Serves <code>PATCH /Users/{id}</code>.
     *
     * @param authCtx            authorization context.
     * @param id                 user id
     * @param patchRequest       patch request
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return SCIM user resource
     * @throws ScimException if request is not valid
     */
    @PatchMapping("/{id}")
    @SuppressWarnings("checkstyle:parametername")
    public ResponseEntity<GenericScimResource> patchUser(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id,
            @RequestBody final PatchRequest patchRequest,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ScimException {

        // Logged before the id is parsed, so payloads with malformed ids are logged as well.
        ScimLoggingUtils.logRequestPayload("SCIM patch user request for id {} - payload: {}", id, patchRequest);
        var uid = parseId(id);
        // This order decides which error the client sees. An invalid id is reported before a
        // failing operation count, and both are reported before the service is called.
        PatchRequestUtils.validateOperationCount(patchRequest);
        try {
            var user = _userService.patch(uid, patchRequest, authCtx.tenantId()).asUserResource();
            return ResponseEntity.ok(trimUser(
                    usersBaseUri(authCtx), attributes, excludedAttributes,
                    preparer -> preparer.trimModifiedResource(user, patchRequest.getOperations())));
        } catch (JacksonException e) {
            // A JacksonException from patching or trimming becomes a 500, not a 400. The response
            // carries only the id; the exception text goes to the log only.
            String msg = String.format("UNKNOWN - could not parse user patch request for user id %s", id);
            LOG.error("{} - message: {}", msg, e.getMessage());
            throw new ServerErrorException(msg);
        }
    }

    /**
     * Serves <code>PUT /Users/{id}</code>.
     *
     * @param authCtx            authorization context.
     * @param id                 user id
     * @param user               SCIM user resource
     * @param attributes         comma-separated list of attributes to return in response
     * @param excludedAttributes comma-separated list of attributes to exclude from response
     * @return response to PUT request
     * @throws ScimException if request is not valid
     */
    @PutMapping("/{id}")
    public ResponseEntity<GenericScimResource> replaceUser(
            final ScimAuthorizationContext authCtx,
            @PathVariable("id") final String id,
            @RequestBody final UserResource user,
            @RequestParam(value = "attributes", required = false) final @Nullable Set<String> attributes,
            @RequestParam(value = "excludedAttributes", required = false) final @Nullable Set<String> excludedAttributes)
            throws ScimException {
        ScimLoggingUtils.logRequestPayload("SCIM replace user request for id {} - payload: {}", id, user);
        // The service receives the body wrapped with ValidUserResource.of. trimReplacedResource
        // below receives the raw submitted user.
        UserResource updatedUser =
                _userService.replace(parseId(id), ValidUserResource.of(user), authCtx.tenantId()).asUserResource();
        return ResponseEntity
                .ok(trimUser(usersBaseUri(authCtx), attributes, excludedAttributes,
                        preparer -> preparer.trimReplacedResource(updatedUser, user)));
    }

    // Same literal as ScimSchemaConfig.SCIM_USERS_PATH, the path the user resource type definition
    // is built with. Keep the two in step. The base part depends on the tenant.
    private URI usersBaseUri(final ScimAuthorizationContext authCtx) {
        return _baseUriResolver.externalUri(authCtx.tenantId(), "/scim/Users");
    }

    // Variant for the list mapping. It only does retrieval trimming and turns the checked
    // BadRequestException into an unchecked one.
    private GenericScimResource trimUser(
            final URI usersBaseUri, final UserResource user,
            final @Nullable Set<String> attributes,
            final @Nullable Set<String> excludedAttributes) {
        try {
            return trimUser(
                    usersBaseUri, attributes, excludedAttributes,
                    preparer -> preparer.trimRetrievedResource(user));
        } catch (BadRequestException e) {
            // rethrown unchecked so it can pass through the page mapping
            throw new ScimRuntimeException(e);
        }
    }

    // PersonUid.fromString reports unparsable text with IdParseException. Every such id is
    // answered with 400, scimType "invalidValue" and the same "not a UUID" message.
    private static PersonUid parseId(final String id) throws BadRequestException {
        try {
            return PersonUid.fromString(id);
        } catch (IdParseException e) {
            throw new BadRequestException("Supplied ID is not a UUID", "invalidValue");
        }
    }


    // Unlike the group version, this one is not generic: every trim function must return
    // GenericScimResource. A new preparer is built per call, and the declared BadRequestException
    // can only come from its constructor.
    private GenericScimResource trimUser(
            final URI usersBaseUri,
            final @Nullable Set<String> attributes,
            final @Nullable Set<String> excludedAttributes,
            final Function<ResourcePreparer<UserResource>, GenericScimResource> trimFunc
    ) throws BadRequestException {
        return trimFunc.apply(new ResourcePreparer<>(_userResourceTypeDefinition,
                attributes, excludedAttributes,
                usersBaseUri));
    }
}
