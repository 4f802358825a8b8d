/*
 * Serves the REST endpoints for entities: reading, deleting and creating them, returning their
 * wiki, multi-wiki, raw-editor and base-data content, reading and changing memberships, and
 * listing entities by type through the search service. Most read endpoints load the entity details
 * with the caller's authorization context and convert them into API models. A member's status is
 * built from that member's roles plus the actions the editor may perform, limited to a fixed set
 * of entity actions. Status updates go through the inner MemberStateTransitions, which the current
 * status drives toward the requested one. The result is then reloaded under an authorization
 * context rebuilt for the editor.
 */
package de.braretix.connect.api.entity.controller;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.api.connect.common.IdCustomEditors;
import de.braretix.connect.api.common.model.DurationFilter;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.connect.api.entity.converter.EntityActionConverter;
import de.braretix.connect.api.entity.converter.EntityDataConverterFactory;
import de.braretix.connect.api.entity.converter.EntityTeaserConverterFactory;
import de.braretix.connect.api.entity.converter.WorkflowStatusConverterFactory;
import de.braretix.connect.api.entity.model.AdministrativeWorkflowStatus;
import de.braretix.connect.api.entity.model.Entity;
import de.braretix.connect.api.entity.model.EntityAction;
import de.braretix.connect.api.entity.model.EntityCreateModel;
import de.braretix.connect.api.entity.model.EntityMember;
import de.braretix.connect.api.entity.model.EntityMemberStatus;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.connect.api.entity.model.EventWorkflowStatus;
import de.braretix.connect.api.entity.model.MemberWorkflowStatus;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.module.model.EntityBaseDataModel;
import de.braretix.connect.api.module.model.EntityPrivacySettings;
import de.braretix.connect.api.module.model.RawEditorModel;
import de.braretix.connect.api.module.model.WikiSectionModel;
import de.braretix.connect.api.search.util.SearchUtil;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring MVC controller whose handler results are written as response bodies; every path is
 * relative to the configured api.root placeholder followed by /v1/entity.
 */
@Controller
@RequestMapping("${api.root}/v1/entity")
@Api(tags = "Entity")
@ParametersAreNonnullByDefault
public class EntityController extends IdCustomEditors {

    private static final String ENTITY_ID_PATH_VARIABLE = "entityId";
    /**
     * Actions that may appear in a member status: the actions the entity service allows are
     * intersected with this set, so an allowed action that is missing here is never sent to
     * clients. The set holds both entity actions and item actions for liking or subscribing.
     */
    private static final ImmutableSet<Action> POSSIBLE_ENTITY_ACTIONS = ImmutableSet
            .of(StaticEntityAction.ENTITY_ACCEPT_INVITE, StaticEntityAction.ENTITY_JOIN,
                    StaticEntityAction.ENTITY_JOIN_REQUEST, StaticEntityAction.ENTITY_LEAVE,
                    StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST, StaticEntityAction.ENTITY_MODIFY,
                    StaticItemAction.LIKE_SUBSCRIBE, StaticItemAction.UNLIKE_UNSUBSCRIBE,
                    StaticEntityAction.EVENT_ATTEND, StaticEntityAction.EVENT_DONT_ATTEND,
                    StaticEntityAction.EVENT_MAYBE_ATTEND);

    @Autowired
    private EntityService _entityService;

    @Autowired
    private EntityDetailsService _entityDetailsService;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityMemberWorkflowService _entityMemberWorkflowService;

    @Autowired
    private EntityEventWorkflowService _entityEventWorkflowService;

    @Autowired
    private EntityConfigService _entityConfigService;

    /**
     * Used only after a membership update, to obtain an authorization context for the editor's
     * user id when the updated member is read back.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private UrlService _urlService;

    /**
     * Converts linked entities and search results into teasers; its converters can yield null, and
     * every caller filters those out.
     */
    @Autowired
    private EntityTeaserConverterFactory _entityConverterFactory;

    @Autowired
    private InternalLinkService _internalLinkService;

    @Autowired
    private EntityDataConverterFactory _entityDataConverterFactory;

    @Autowired
    private SearchService _searchService;

    @Autowired
    private EntityOptionService _entityOptionService;

    /**
     * Decides, for event-only listings, the sort order and sub filters derived from the duration
     * filter.
     */
    @Autowired
    private SearchUtil _searchUtil;

    /**
     * Builds the entity summary from the entity details, the tab order configured for its type,
     * the caller's own member status, the icon, the owning app and the entity's URL paths; the
     * start and end dates are normalized with the entity's time zone.
     */
    @RequestMapping(value = "/{" + ENTITY_ID_PATH_VARIABLE + "}", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Fetches a single entitiy by id.", authorizations = @Authorization("oauth2"))
    public Entity getEntityById(@PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationContext authContext) {

        final EntityDetails entity = getEntity(entityId, authContext);

        // Module names are the keys of the entity's component map, so only the components present
        // on this entity are listed, in that map's key order.
        final ImmutableList<String> modules = entity.getComponents().keySet().stream().map(Type.TO_NAME)
                .collect(ImmutableList.toImmutableList());
        // Tab order comes from the configuration for the entity type, not from the entity itself,
        // so all entities of one type report the same tabs.
        final ImmutableList<String> tabs = _entityConfigService.getEntityTabOrderForEntityType(entity.getType())
                .stream().map(EntityTab.TO_NAME).collect(ImmutableList.toImmutableList());
        // The caller is passed as both the member and the editor, so the status describes the
        // user's own membership and the actions the user may take on it.
        final EntityMemberStatus memberStatus = getEntityMemberStatus(entityId, authContext.getUserId(), authContext);
        final Date startAt = DateUtil.normalizeDateWithoutTimezone(entity.getStartAt(), entity.getTimeZone());
        final Date endAt = DateUtil.normalizeDateWithoutTimezone(entity.getEndAt(), entity.getTimeZone());
        // The icon is dereferenced through name() when the response is built, so the configuration
        // must return an icon for every type that reaches this endpoint.
        final IconType icon = _entityConfigService.icon(entity.getType());
        final CoreApp appForEntityType = _entityService.getAppForEntityType(entity.getType());

        return new Entity(entity.getId(), entity.getType().getName(), entity.getName(), modules, tabs,
                _urlService.getEntityImageUrl(entity.getLogo()), _urlService.getEntityImageUrlPattern(entity.getLogo()),
                startAt, endAt, entity.getLocation(), memberStatus, entity.getMemberWorkflow(), icon.name(),
                _internalLinkService.getEntityUrl(entityId, InternalLinkService.LinkType.PATH),
                appForEntityType.getAppId());
    }

    /**
     * Authorization is left to the entity service through the check context; SUCCESS is returned
     * only if deletion completes without throwing.
     */
    @Nonnull
    @RequestMapping(value = "/{" + ENTITY_ID_PATH_VARIABLE + "}", method = RequestMethod.DELETE)
    @ResponseBody
    @ApiOperation(value = "Delete a single entity", authorizations = @Authorization("oauth2"))
    public ResponseStatus deleteEntity(@PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {

        _entityService.deleteEntity(entityId, authContext);

        return ResponseStatus.SUCCESS;
    }

    /**
     * Returns null, not an empty list, when the entity has no wiki editor component or that
     * component carries no data. Otherwise it returns a single section with an empty headline
     * holding the current version's text, so the result has the same shape as the multi-wiki
     * endpoint.
     */
    @RequestMapping(value = "{entityId}/wiki", method = RequestMethod.GET)
    @ResponseBody
    @CheckForNull
    @ApiOperation(value = "Fetches the wiki of the entity.", authorizations = @Authorization("oauth2"))
    public ImmutableList<WikiSectionModel> getWikiByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationContext authContext) {

        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        final ComponentModel model = details.getComponents().get(StaticComponentType.WIKI_EDITOR);
        // The data stored under the wiki editor key is cast to WikiEditor; data of any other type
        // raises a ClassCastException.
        final WikiEditor moduleData = model == null ? null : (WikiEditor) model.getModuleData();
        if (moduleData == null) {
            return null;
        }
        final String text = moduleData.getCurrentVersion().getText();
        final WikiSectionModel section = new WikiSectionModel("", text);
        return ImmutableList.of(section);
    }

    /**
     * Returns null when the multi-wiki component or its data is absent. Otherwise it returns one
     * section per multi-wiki section, in the same order, keeping headline and text. A multi-wiki
     * with no sections gives an empty list, which differs from null.
     */
    @RequestMapping(value = "/{" + ENTITY_ID_PATH_VARIABLE + "}/multiWiki", method = RequestMethod.GET)
    @ResponseBody
    @CheckForNull
    @ApiOperation(value = "Fetches the multi wiki of the entity.", authorizations = @Authorization("oauth2"))
    public ImmutableList<WikiSectionModel> getMultiWikiByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationContext authContext) {

        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        final ComponentModel model = details.getComponents().get(StaticComponentType.MULTI_WIKI);
        final MultiWikiClientModel moduleData = model == null ? null : (MultiWikiClientModel) model.getModuleData();
        if (moduleData == null) {
            return null;
        }
        final ImmutableList<MultiWikiSectionClientModel> sections = moduleData.getSections();
        final ImmutableList.Builder<WikiSectionModel> sectionBuilder = ImmutableList.builder();
        for (final MultiWikiSectionClientModel section : sections) {
            sectionBuilder.add(new WikiSectionModel(section.getHeadline(), section.getText()));
        }

        return sectionBuilder.build();
    }

    /**
     * Checks the four fixed raw editor slots in order 1 to 4 and adds only those with content. For
     * example, if only slots 2 and 4 are filled, the list has two entries tagged with those types;
     * with none filled it is empty.
     */
    @RequestMapping(value = "/{" + ENTITY_ID_PATH_VARIABLE + "}/rawEditors", method = RequestMethod.GET)
    @ResponseBody
    @CheckForNull
    @ApiOperation(value = "Fetches the raw editors of the entity.", authorizations = @Authorization("oauth2"))
    public ImmutableList<RawEditorModel> getRawEditorByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationContext authContext) {

        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        final ImmutableList.Builder<RawEditorModel> builder = ImmutableList.builder();
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR1);
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR2);
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR3);
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR4);
        return builder.build();
    }

    /**
     * Assembles the base data view: dynamic attributes, privacy settings, dates, time zone,
     * version status, linked entity teasers, description, logo URLs and type name.
     */
    @RequestMapping(value = "/{" + ENTITY_ID_PATH_VARIABLE + "}/baseData", method = RequestMethod.GET)
    @ResponseBody
    @CheckForNull
    @ApiOperation(value = "Fetches the base data of the entity.", authorizations = @Authorization("oauth2"))
    public EntityBaseDataModel getBaseDataByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationContext authContext) {

        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);

        // Each dynamic attribute is converted with a converter for the entity's type, whose
        // configuration predicate accepts every attribute; attributes the converter maps to null
        // are dropped.
        final ImmutableList<DynamicEntityAttribute> dynamicAttributes = details.getDBEntity()
                .getDynamicAttributes().stream()
                .map(_entityDataConverterFactory.converter(details.getType(), authContext, config -> true))
                .filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
        // Privacy settings come from a separate service call rather than from the details, and are
        // mapped into the API model when the response is built.
        final EntityInfoTabPrivacySettings settings = _entityService
                .getEntityInfoTabPrivacySettings(entityId, authContext);

        final DateWithoutTimezone startAt = details.getStartAt();
        final DateWithoutTimezone endAt = details.getEndAt();
        // Dates are converted from their raw millisecond value without any time zone
        // normalization, unlike getEntityById, while the time zone travels separately as its
        // display string; a missing date stays null.
        final Date start = startAt == null ? null : new Date(startAt.getTime());
        final Date end = endAt == null ? null : new Date(endAt.getTime());
        final EntityVersionClientModel version = details.getVersion();
        // Version status is null when the entity has no version.
        final String versionStatus = version == null ? null : version.getStatus().getName();
        final TimeZone timezone = details.getTimeZone();
        final String timezoneString = timezone == null ? null : timezone.getDisplayString();

        // Linked entities become teasers, and entries the converter cannot map are skipped; this
        // list is collected with Collectors.toList rather than an immutable collector.
        final List<EntityTeaser> teasers = details.getLinkedEntities().stream()
                .map(_entityConverterFactory.converter()).filter(Objects::nonNull).collect(Collectors.toList());

        return new EntityBaseDataModel(start, end, timezoneString, details.getClosingDate(), details.getLocation(),
                versionStatus, dynamicAttributes, details.getDescription(),
                _urlService.getEntityImageUrl(details.getLogo()),
                _urlService.getEntityImageUrlPattern(details.getLogo()), details.getType().getName(), teasers,
                EntityPrivacySettings.from(settings));
    }

    /**
     * Requires ENTITY_READ_DETAILS on the entity before any member is loaded.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "{entityId}/members", method = RequestMethod.GET)
    @ApiOperation(value = "Lists all members of the given entity.", authorizations = @Authorization("oauth2"))
    public ImmutableList<EntityMember> getEntityMembers(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationContext editorAuthCtx) {
        editorAuthCtx.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableList<EntityMemberWithPerson> members =
                _entityMemberService.getEntityMembersByEntityId(entityId);

        // Each member's status is recomputed through getEntityMemberInternal, so every member
        // costs its own member-map lookup, allowed-action query and subscription lookup.
        return members.stream().filter(Objects::nonNull)
                .map(member -> getEntityMemberInternal(entityId, member.getPersonId(), editorAuthCtx))
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Callers reading their own membership skip the read-details check; reading anyone else's
     * requires ENTITY_READ_DETAILS.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "{entityId}/members/{memberId}", method = RequestMethod.GET)
    @ApiOperation(value = "Fetches a single member of the given entity.", authorizations = @Authorization("oauth2"))
    public EntityMember getEntityMember(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @PathVariable("memberId") ProfileId memberProfileId,
            @AuthorizedContext AuthorizationContext editorAuthContext) {
        // The profile id from the path is converted to a person id so it can be compared with the
        // caller's user id.
        final PersonId memberId = memberProfileId.asPersonId();
        if (!editorAuthContext.getUserId().equals(memberId)) {
            editorAuthContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        }
        return getEntityMemberInternal(entityId, memberId, editorAuthContext);
    }

    /**
     * Only the member status from the request body is used; the entity and member come from the
     * path. triggeredByEditor is true when the path member is not the caller. The current status's
     * transitionTo receives the transitions object and the target status, and the member is then
     * read back so the response reflects the change.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "{entityId}/members/{memberId}", method = RequestMethod.PUT)
    @ApiOperation(value = "Modifies a single member of the given entity.", authorizations = @Authorization("oauth2"))
    public EntityMember updateEntityMember(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @PathVariable("memberId") ProfileId memberProfileId, @RequestBody EntityMember entityMember,
            @AuthorizedContext AuthorizationContext editorAuthCtx) {
        final PersonId memberId = memberProfileId.asPersonId();
        final boolean triggeredByEditor = isTriggeredByEditor(memberId, editorAuthCtx);

        final EntityMemberStatus current = getEntityMemberStatus(entityId, memberId, editorAuthCtx);
        final MemberStateTransitions transitions = new MemberStateTransitions(entityId, memberId, editorAuthCtx,
                triggeredByEditor);

        current.transitionTo(transitions, entityMember.getEntityMemberStatus());

        // Reads the member back under an authorization context rebuilt for the editor's user id
        // instead of reusing the request's context.
        return getEntityMemberUpdatedInternal(entityId, memberId, editorAuthCtx.getUserId());
    }

    /**
     * Non-static inner class so its methods can use the controller's injected workflow services;
     * each instance is bound to one request's entity, member, editor context and trigger flag.
     * Most methods act on the editor's own membership through _editorAuthCtx; only
     * acceptJoinRequest and declineJoinRequest act on _memberId.
     */
    public class MemberStateTransitions {

        private final EntityId _entityId;
        private final PersonId _memberId;
        private final AuthorizationCheckContextWithUserId _editorAuthCtx;
        private final boolean _triggeredByEditor;

        @ParametersAreNonnullByDefault
        MemberStateTransitions(final EntityId entityId, final PersonId memberId,
                final AuthorizationCheckContextWithUserId editorAuthCtx, final boolean triggeredByEditor) {
            _entityId = entityId;
            _memberId = memberId;
            _editorAuthCtx = editorAuthCtx;
            _triggeredByEditor = triggeredByEditor;
        }

        public void joinEntity() {
            _entityMemberWorkflowService.joinEntity(_entityId, _editorAuthCtx);
        }

        public void rejectInvitation() {
            _entityMemberWorkflowService.rejectInvitationToEntity(_entityId, _editorAuthCtx);
        }

        public void eventRejectInvitation() {
            _entityEventWorkflowService.rejectInvitationToEvent(_entityId, _editorAuthCtx);
        }

        /**
         * Leaves both the membership and the event participation, in that order, for the editor's
         * own user id rather than _memberId.
         */
        public void leaveEntity() {
            _entityMemberWorkflowService.leaveEntity(_entityId, _editorAuthCtx.getUserId(), _editorAuthCtx);
            _entityEventWorkflowService.leaveEvent(_entityId, _editorAuthCtx);
        }

        public void maybeAttendEvent() {
            _entityEventWorkflowService.maybeAttendEvent(_entityId, _editorAuthCtx);
        }

        public void dontAttendEvent() {
            _entityEventWorkflowService.dontAttendEvent(_entityId, _editorAuthCtx);
        }

        public void attendEvent() {
            _entityEventWorkflowService.attendEvent(_entityId, _editorAuthCtx);
        }

        public void acceptInvitation() {
            _entityMemberWorkflowService.acceptInvitation(_entityId, _editorAuthCtx);
        }

        public void withdrawJoinRequest() {
            _entityMemberWorkflowService.withdrawJoinRequest(_entityId, _editorAuthCtx);
        }

        /**
         * Acts on the path member, so an editor can accept another person's join request.
         */
        public void acceptJoinRequest() {
            _entityMemberWorkflowService.acceptJoinRequest(_entityId, _memberId, _editorAuthCtx);
        }

        /**
         * The decline call takes a set of entity ids, so the single entity is wrapped in a
         * one-element set.
         */
        public void declineJoinRequest() {
            _entityMemberWorkflowService.declineJoinRequest(ImmutableSet.of(_entityId), _memberId,
                    _editorAuthCtx);
        }

        /**
         * True when the path member differs from the calling user, as computed by
         * isTriggeredByEditor when the request arrived.
         */
        public boolean isTriggeredByEditor() {
            return _triggeredByEditor;
        }
    }

    /**
     * Lists one entity type through the search service, sorted alphabetically with no facets;
     * offset and count (default 0 and 25) go straight to the search.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "all/{entityType}", method = RequestMethod.GET)
    @ApiOperation(value = "Returns all entities of the specified type that are visible to the user.", authorizations = @Authorization("oauth2"))
    public ListSection<EntityTeaser> allEntities(@PathVariable("entityType") String entityType,
            @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
            @RequestParam(value = "count", required = false, defaultValue = "25") int count,
            @AuthorizedContext AuthorizationContext authContext) {
        // Type names without a match give null, which is rejected here with
        // IllegalArgumentException before searching.
        final EntityType type = EntityType.getEntityTypeByName(entityType);
        if (type == null) {
            throw new IllegalArgumentException("No valid entityType provided.");
        }

        // Unlike allEntitiesForMultipleTypes, this passes null in the sub-filter position.
        final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(null,
                ImmutableSet.of(FilterTypes.getByEntityType(type)), SortType.ALPHABETICAL, null, null,
                StaticSearchFacetParameters.NO_FACETS, offset, count, authContext);

        final ImmutableList<EntityTeaser> teasers = searchResult.getResults().stream()
                .map(_entityConverterFactory.convertFromSearchResult()).filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());

        // The total is the search's result count, not the teaser count, so results the converter
        // drops shorten the page without lowering the total.
        return new ListSection<EntityTeaser>(teasers, searchResult.getNumberOfResults());
    }

    /**
     * Lists several entity types at once, keeping only those activated in the configuration.
     * Event-only lists take their sort and sub filters from the duration filter. Any mix that
     * includes a non-event type is sorted alphabetically with the default sub filters, and the
     * duration filter is then ignored.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "all/list/{entityTypes}", method = RequestMethod.GET)
    @ApiOperation(value = "Returns all entities of the specified types that are visible to the user.", authorizations = @Authorization("oauth2"))
    public ListSection<EntityTeaser> allEntitiesForMultipleTypes(
            @PathVariable("entityTypes") List<EntityType> entityTypes,
            @Nonnull @RequestParam(value = "durationFilter", defaultValue = "ALL") DurationFilter durationFilter,
            @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
            @RequestParam(value = "count", required = false, defaultValue = "25") int count,
            @AuthorizedContext AuthorizationContext authContext) {
        final ImmutableSet<EntityType> activeEntityTypes = entityTypes.stream()
                .filter(_entityConfigService::entityTypeActivated).collect(ImmutableSet.toImmutableSet());

        // With no activated type left, an empty section is returned without querying search.
        if (activeEntityTypes.isEmpty()) {
            // There are no activated entity types in this list
            return ListSection.<EntityTeaser>emptySection();
        }
        // allMatch runs here only on a non-empty set, because the empty case returned above; a
        // list with one event type and one non-event type gives false, and therefore alphabetical
        // order.
        final boolean allEvents = activeEntityTypes.stream().allMatch(_searchUtil::isEvent);
        final SortType sortType = (allEvents) ? _searchUtil.getSortType(durationFilter) : SortType.ALPHABETICAL;
        final ImmutableSet<SubFilter> subFilters = (allEvents) ? _searchUtil.getSubFilters(durationFilter)
                : _searchUtil.getSubFilters();

        // One search filter per activated type; types that share a filter collapse into one entry
        // in the set.
        final ImmutableSet<FilterType> filterTypes = activeEntityTypes.stream()
                .map(FilterTypes::getByEntityType)
                .collect(ImmutableSet.toImmutableSet());

        final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(null,
                filterTypes, sortType, null, subFilters,
                StaticSearchFacetParameters.NO_FACETS, offset, count, authContext);

        final ImmutableList<EntityTeaser> teasers = searchResult.getResults().stream()
                .map(_entityConverterFactory.convertFromSearchResult()).filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());

        return new ListSection<>(teasers, searchResult.getNumberOfResults());
    }

    /**
     * Creates the entity on behalf of the admin named in the body while authorizing with the
     * caller's context, and returns the new entity's id.
     */
    @RequestMapping(value = "", method = RequestMethod.POST)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Create a single entity.", authorizations = @Authorization("oauth2"))
    public EntityId createEntity(@RequestBody EntityCreateModel entity,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        PersonId adminId = entity.getAdminId().asPersonId();
        // The stored entity holds only the parent links, name and type taken from the request.
        DBEntity dbEntity = createDBEntity(entity);
        return _entityService.createEntityForDifferentUser(dbEntity, adminId, null, null, ImmutableList.of(), authContext,
                false);
    }

    /**
     * Adds one raw editor slot to the builder when its component exists and carries data; the data
     * is cast to RawEditorVersion.
     */
    private void addRawEditor(ImmutableList.Builder<RawEditorModel> builder, EntityDetails entity,
            StaticComponentType rawEditorType) {

        final ComponentModel model = entity.getComponents().get(rawEditorType);
        final RawEditorVersion rawEditor = model == null ? null : (RawEditorVersion) model.getModuleData();
        if (rawEditor == null) {
            return;
        }
        builder.add(new RawEditorModel(rawEditorType, rawEditor.getText()));
    }

    /**
     * Pairs the member's status with the member's profile id and the entity id.
     */
    @Nonnull
    private EntityMember getEntityMemberInternal(final EntityId entityId, final PersonId memberId,
            final AuthorizationContext editorAuthCtx) {
        final EntityMemberStatus entityMemberStatus = getEntityMemberStatus(entityId, memberId, editorAuthCtx);
        return new EntityMember(memberId.asProfileId(), entityId, entityMemberStatus);
    }

    /**
     * True when the target member is someone other than the calling user.
     */
    private boolean isTriggeredByEditor(PersonId memberId, final AuthorizationContext editorAuthCtx) {
        return !memberId.equals(editorAuthCtx.getUserId());
    }

    /**
     * Rebuilds the editor's authorization context from the user id through the provider before
     * computing the member's status.
     */
    @Nonnull
    private EntityMember getEntityMemberUpdatedInternal(final EntityId entityId, final PersonId memberId,
            PersonId editorId) {
        AuthorizationContext editorAuthCtx = _authorizationContextProvider.getAuthorizationContextForUser(editorId);
        return getEntityMemberInternal(entityId, memberId, editorAuthCtx);
    }

    @Nonnull
    private EntityDetails getEntity(EntityId entityId, AuthorizationContext authContext) {
        return _entityDetailsService.getDetailsById(entityId, authContext);
    }

    /**
     * Member status has three workflow parts derived from the member's roles, plus the actions the
     * editor, not the member, may perform. A person absent from the entity's members gets an empty
     * role set, and all three parts are derived from that empty set.
     */
    @Nonnull
    private EntityMemberStatus getEntityMemberStatus(final EntityId entityId, PersonId memberId,
            AuthorizationContext editorAuthCtx) {
        final ImmutableSet<EntityMemberRole> memberRoles = getRolesByEntityAndPerson(entityId, memberId);

        final EventWorkflowStatus eventStatus = WorkflowStatusConverterFactory.convertEventRoles(memberRoles);
        final MemberWorkflowStatus memberStatus = WorkflowStatusConverterFactory.convertMemberRoles(memberRoles);
        final AdministrativeWorkflowStatus adminStatus =
                WorkflowStatusConverterFactory.convertAdministrativeRoles(memberRoles);

        final ImmutableSet<EntityAction> allowedEditorActions =
                getAllowedActionsByEntityAndPersonAndRoles(entityId, editorAuthCtx, memberRoles);
        return new EntityMemberStatus(eventStatus, memberStatus, adminStatus, allowedEditorActions);
    }

    @Nonnull
    private ImmutableSet<EntityMemberRole> getRolesByEntityAndPerson(final EntityId entityId, PersonId personId) {

        // Loads the whole member map of the entity and picks the person out of it.
        final EntityMemberWithPerson entityRelatedPerson =
                _entityMemberService.getEntityMembersMappedByEntityId(entityId).get(personId);

        if (entityRelatedPerson == null) {
            return ImmutableSet.of();
        }
        return entityRelatedPerson.getRoles();
    }

    @Nonnull
    private ImmutableSet<EntityAction> getAllowedActionsByEntityAndPersonAndRoles(EntityId entityId,
            AuthorizationContext authCtx, ImmutableSet<EntityMemberRole> memberRoles) {

        // Allowed actions are requested for a one-entity set within the options-module action set,
        // and this entity's entry is then taken from the result.
        final ImmutableSet<Action> allowedEntityActions = _entityService
                .getAllowedEntityActions(ImmutableSet.of(entityId), VisibleActionSet.OPTIONS_MODULE, authCtx)
                .get(entityId);

        // Only send the actions that are related to the entity.
        final ImmutableSet<Action> availableActions =
                ImmutableSet.copyOf(Sets.intersection(allowedEntityActions, POSSIBLE_ENTITY_ACTIONS));
        // The editor's subscription option is combined with the roles so like and subscribe
        // actions can be turned into entity actions.
        final EntityOption subscriptionState = _entityOptionService.getSubscriptionOption(entityId, authCtx);

        return EntityActionConverter.convert(availableActions, memberRoles, subscriptionState);
    }

    /**
     * Builds the stored entity from the create request: parent ids become entity links, and the
     * type is resolved from its name.
     */
    @Nonnull
    private DBEntity createDBEntity(final EntityCreateModel newEntity) {
        final DBEntity entity = new DBEntity();

        final ImmutableSet<EntityId> parentIds = newEntity.getParentEntityIds();
        // When no parent ids are given, linked entities are left unset rather than set to an empty
        // list.
        if (parentIds != null) {
            final ImmutableList<DBEntityLink> parents = parentIds.stream().map(entityId -> {
                // Each link carries only the linked entity id.
                final DBEntityLink parent = new DBEntityLink();
                parent.setLinkedEntityId(entityId);
                return parent;
            }).collect(ImmutableList.toImmutableList());
            entity.setLinkedEntities(parents);
        }

        entity.setName(newEntity.getName());
        // The type name is resolved with the same lookup allEntities uses.
        entity.setType(EntityType.getEntityTypeByName(newEntity.getEntityType()));

        return entity;
    }
}
