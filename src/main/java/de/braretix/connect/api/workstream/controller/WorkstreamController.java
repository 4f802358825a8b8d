/*
 * Exposes workstream reading, posting, editing, pinning and translation as REST endpoints that
 * delegate to the workstream, like, comment, item, read-tracking and tenant services. Read
 * endpoints resolve the path id to an item, load a service-level workstream, and pass it through
 * convertWorkstream, which gathers likes, comment counts and the caller's permitted actions on the
 * item before turning messages into API models. Post endpoints first require both text and
 * quillDelta, build an API posting model, and turn it into a service create model through a
 * converter bound to the caller's authorization context. Startpage variants reuse the id-based
 * endpoints with the caller's startpage id. Translation forwards texts as a form request to an
 * external endpoint chosen by the tenant's stored key and returns only the translations part of
 * the JSON answer.
 */
package de.braretix.connect.api.workstream.controller;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.exception.FileUploadException;
import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.connect.api.workstream.converter.AttachmentUploadConverter;
import de.braretix.connect.api.workstream.converter.MicroblogPostingModelConverterFactory;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageConverterFactory;
import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.ConvertableMultipartFile;
import de.braretix.connect.api.workstream.model.ConvertibleAttachmentUpload;
import de.braretix.connect.api.workstream.model.PinnedWorkstream;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.connect.api.workstream.model.Workstream;
import de.braretix.connect.api.workstream.model.WorkstreamMessage;
import de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility;
import de.braretix.connect.api.workstream.model.WorkstreamPostingCreateModel;
import de.braretix.connect.api.workstream.model.WorkstreamPostingEditModel;
import de.braretix.connect.api.workstream.model.WorkstreamVisibility;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.workstream.business.WorkstreamReadMediator;
import de.braretix.onx.workstream.business.WorkstreamReadService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.AbstractWorkstream;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;
import de.braretix.polls.model.pollid.item.PollItem;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Authorization;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestOperations;
import org.springframework.web.multipart.MultipartFile;

import tools.jackson.databind.JsonNode;

@Controller
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/workstream")
@Api(tags = {"Workstream"})
public class WorkstreamController {

    @Autowired
    private WorkstreamService _microblogService;

    @Autowired
    private LikeService _likeService;

    @Autowired
    private CommentsService _commentService;

    @Autowired
    private WorkstreamMessageConverterFactory _microblogMessageConverterService;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private WorkstreamReadService _microblogReadService;

    @Autowired
    private WorkstreamReadMediator _microblogReadMediator;

    @Autowired
    private DriveInternalApiConnector _driveInternalApiConnector;

    @Autowired
    private TenantService _tenantService;

    // Shared HTTP client used only by requestTranslation; the qualifier selects the bean named
    // defaultRestTemplate when several RestOperations beans exist.
    @Autowired
    @Qualifier("defaultRestTemplate")
    private RestOperations _restOperations;

    // Base URI for keys ending in ":fx"; requestTranslation appends the raw key directly to it, so
    // the configured value must end where the key is meant to start.
    @Value("${just.deepl.api-uri.free}")
    private String _deeplUrlFree;

    // Base URI for all other keys, combined the same way as the free one.
    @Value("${just.deepl.api-uri.pro}")
    private String _deeplUrlPro;

    // Maps the service's three-valued answer onto a visibility enum: null gives UNDEFINED, true
    // gives PUBLIC, false gives RESTRICTED.
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}/visibility", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the visibility for posts in this channel.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamVisibility getWorkstreamVisibility(@PathVariable("workstreamId") ItemId workstreamId,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        final Boolean isPubliclyVisible = _microblogService.isOriginPubliclyVisible(workstreamId, authContext);
        // The Boolean is boxed and may be null, so this check has to come before the ternary
        // below, which would otherwise throw when unboxing.
        if (isPubliclyVisible == null) {
            return new WorkstreamVisibility(WorkstreamMessageVisibility.UNDEFINED);
        }
        return new WorkstreamVisibility(
                isPubliclyVisible ? WorkstreamMessageVisibility.PUBLIC : WorkstreamMessageVisibility.RESTRICTED);
    }

    // Default stream for the caller with no path id; it delegates to the id-based getWorkstream,
    // so the same loading, conversion and read marking apply.
    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the default workstream for the given user.",
            authorizations = @Authorization("oauth2"))
    public Workstream getWorkstream(
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", required = false) @Nullable @DateTimeFormat(
                    iso = DateTimeFormat.ISO.DATE_TIME) Date offset,
            @RequestParam(value = "showAllEntries", required = false, defaultValue = "false") Boolean showAllEntries,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // The caller's startpage id stands in for a workstream id; it is passed where an ItemId is
        // expected by the overload below.
        StartpageId startpageId = authContext.getUserId().asStartpageId();

        // No filter is applied here, because filterId is passed as null.
        return getWorkstream(startpageId, limit, offset, showAllEntries, null, authContext);
    }

    // Startpage counterpart of getPinnedWorkstream; the limit defaults to 10 and the offset date
    // is optional.
    @ResponseBody
    @RequestMapping(value = "/pinned", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the startpage pinned workstreams for the given user.",
            authorizations = @Authorization("oauth2"))
    public PinnedWorkstream getStartpagePinnedWorkstream(
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", required = false) @Nullable @DateTimeFormat(
                    iso = DateTimeFormat.ISO.DATE_TIME) Date offset,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        StartpageId startpageId = authContext.getUserId().asStartpageId();

        return getPinnedWorkstream(startpageId, limit, offset, authContext);
    }

    // Loads one page of messages for the item, converts it for the API and only then marks the
    // stream as read for the caller. The offset is an ISO date-time, and limit defaults to 10.
    // Because markRead runs last, a failed lookup or conversion leaves the read state unchanged.
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the microblog for the given resourceId.", authorizations = @Authorization("oauth2"))
    public Workstream getWorkstream(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", required = false) @Nullable @DateTimeFormat(
                    iso = DateTimeFormat.ISO.DATE_TIME) Date offset,
            @RequestParam(value = "showAllEntries", required = false, defaultValue = "false") Boolean showAllEntries,
            @RequestParam(value = "filterId", required = false) @Nullable WorkstreamFilterId filterId,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // The same lookup-and-check pattern opens every endpoint here that works on an item id, so
        // the services below always receive a resolved item rather than a raw id.
        final Item<? extends ItemId> item = InvalidIdServiceException
                .check(_itemService.getById(workstreamId));
        final de.braretix.onx.workstream.shared.model.Workstream microblog = _microblogService
                .getWorkstream(item, offset, limit, filterId, showAllEntries, authContext);
        // An empty date map is passed because published messages carry no scheduled publish date.
        final Workstream result = convertWorkstream(microblog, item, ImmutableMap.of(), authContext);

        // Runs after conversion succeeds, so a request that fails earlier does not mark the stream
        // read.
        _microblogReadService.markRead(workstreamId, authContext);

        return result;
    }

    // Overload for scheduled, not yet published posts; its limit defaults to 50 instead of 10, and
    // it does not mark anything as read.
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}/scheduled", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns unpublished posts for the given resource id.",
            authorizations = @Authorization("oauth2"))
    public Workstream getWorkstream(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestParam(value = "limit", defaultValue = "50") Integer limit,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        final Item<? extends ItemId> item = InvalidIdServiceException
                .check(_itemService.getById(workstreamId));
        final de.braretix.onx.workstream.shared.model.Workstream unpublishedStream = _microblogService
                .getScheduledWorkstream(item, limit, authContext);

        // Publish dates are fetched only for the ids of the messages actually returned, so the
        // map's keys are a subset of the page, and the converter can attach a date to each
        // scheduled message.
        ImmutableMap<WorkstreamMessageId, Date> scheduledPublishDates = _microblogService
                .getScheduledPublishDatesForMessages(
                        unpublishedStream.getMessages()
                                .stream()
                                .map(Identifiable::getId)
                                .collect(Collectors.toSet())
                );

        return convertWorkstream(unpublishedStream, item, scheduledPublishDates, authContext);
    }

    // Spring collects repeated workstreamId query parameters into the set, so duplicates collapse;
    // e.g. ?workstreamId=a&workstreamId=a&workstreamId=b asks for two counts, keyed by id in the
    // result.
    @ResponseBody
    @RequestMapping(value = "/unread", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the count of unread messages for each requested id.",
            authorizations = @Authorization("oauth2"))
    public Map<ItemId, Integer> getUnreadMessagesPerWorkstream(
            @RequestParam("workstreamId") Set<ItemId> workstreamIds,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // ImmutableSet.copyOf gives the mediator a fixed snapshot of the requested ids.
        return _microblogReadMediator.getNumberOfUnreadMessagesByUserAndItemId(ImmutableSet.copyOf(workstreamIds), authContext);
    }


    // Returns a map from message id to date for the messages the service reports as new since the
    // required "since" date; unlike the full stream read, no conversion or read marking happens.
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}/messages/latest", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the latest messages since the given date.",
            authorizations = @Authorization("oauth2"))
    public ImmutableMap<WorkstreamMessageId, Date> getLatestMessages(
            @PathVariable("workstreamId") ItemId workstreamId,
            @RequestParam("since") @DateTimeFormat(
                    iso = DateTimeFormat.ISO.DATE_TIME) Date since,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        final Item<? extends ItemId> item = InvalidIdServiceException
                .check(_itemService.getById(workstreamId));
        return _microblogService.getNewMicroblogMessagesSince(item, since, authContext);
    }

    // Id-based pinned stream; the service result also carries the caller's hide date, which
    // convertPinnedWorkstream keeps.
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}/pinned", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns the pinned workstreams for the given resourceId.",
            authorizations = @Authorization("oauth2"))
    public PinnedWorkstream getPinnedWorkstream(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", required = false) @Nullable @DateTimeFormat(
                    iso = DateTimeFormat.ISO.DATE_TIME) Date offset,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        final Item<? extends ItemId> item = InvalidIdServiceException
                .check(_itemService.getById(workstreamId));
        final de.braretix.onx.workstream.shared.model.PinnedWorkstream microblog = _microblogService
                .getPinnedWorkstream(item, offset, limit, authContext);

        return convertPinnedWorkstream(microblog, item, authContext);
    }

    // Shared conversion for normal, scheduled and pinned streams. Message ids are collected once
    // so likes and comment counts come from one batched call each, not one call per message.
    // Messages the converter maps to null are dropped, so the returned list can be shorter than
    // the service page. The caller's permitted actions and a display title are added alongside the
    // service's hasMore flag.
    @Nonnull
    private Workstream convertWorkstream(AbstractWorkstream microblog,
            Item<? extends ItemId> item,
            Map<WorkstreamMessageId, Date> scheduledPublishDates,
            SearchAuthorizationCheckContext authContext) {
        // A set, so a message id that appears twice in the page is looked up only once.
        ImmutableSet<WorkstreamMessageId> msgIds = microblog.getMessages()
                .stream()
                .map(Identifiables.toId())
                .collect(ImmutableSet.toImmutableSet());
        // Likes depend on the caller, so the auth context is passed; comment counts below are
        // fetched without it.
        Map<WorkstreamMessageId, LikeStatus> likes = _likeService.getLikes(msgIds, authContext);
        ImmutableMap<ItemId, Integer> commentCounts = _commentService.getCommentsCounts(msgIds);

        // The third argument is null because the stream view carries no loaded comments, only
        // counts; getMessage passes loaded comments instead.
        WorkstreamMessageConverterFactory.WorkstreamMessageConverter messageConverter = _microblogMessageConverterService
                .converter(likes, commentCounts, null, scheduledPublishDates);

        List<WorkstreamMessage> messages = microblog.getMessages()
                .stream()
                .map(messageConverter)
                // drop messages the converter could not convert
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());

        // Only these two static actions have a resource action in the API; any other action the
        // check returns would map to null and be filtered out.
        ImmutableMap<StaticAction, ResourceAction> staticToResourceActionMapping = ImmutableMap.of(
                StaticAction.WORKSTREAM_POST, ResourceAction.CREATE,
                StaticAction.WORKSTREAM_PIN, ResourceAction.PIN
        );

        // Asks the auth context which of the two actions the caller may perform on the item; e.g.
        // a caller allowed to post but not to pin gets {WORKSTREAM_POST}, which the mapping below
        // turns into {CREATE}.
        ImmutableSet<Action>
                may =
                authContext.may(item, ImmutableSet.of(StaticAction.WORKSTREAM_POST, StaticAction.WORKSTREAM_PIN));
        Set<de.braretix.connect.api.common.model.Action> resourceActions = may.stream()
                .map(staticToResourceActionMapping::get)
                .filter(Objects::nonNull)
                .collect(ImmutableSet.toImmutableSet());

        // The title comes from the entity name for entity items; poll items and every other item
        // kind get an empty string, so the title is never null from this visitor.
        String title = item.accept(new ItemVisitor.DefaultItemVisitor<String>() {
            @Override
            public String visit(EntityItem entityItem) {
                return entityItem.getEntity().getName();
            }

            @Override
            public String visit(PollItem pollItem){ return ""; }
            @Override
            protected String visitDefault(Item<?> otherItem) {
                return "";
            }
        });

        // hasMore comes straight from the service page and tells the client whether a further page
        // exists.
        return new Workstream(item.getId(), messages, microblog.hasMore(), resourceActions, title);
    }

    // Reuses convertWorkstream with an empty publish-date map, then rebuilds the result as a
    // PinnedWorkstream so the pinned stream's hide date can be added next to the converted fields.
    @Nonnull
    private PinnedWorkstream convertPinnedWorkstream(
            de.braretix.onx.workstream.shared.model.PinnedWorkstream pinnedWorkstream,
            Item<? extends ItemId> item,
            SearchAuthorizationCheckContext authContext) {

        Workstream workstream = convertWorkstream(pinnedWorkstream, item, ImmutableMap.of(), authContext);

        return new PinnedWorkstream(
                workstream.getId(),
                workstream.getMessages(),
                workstream.isHasMore(),
                workstream.getMay(),
                pinnedWorkstream.getHideDate(),
                workstream.getTitle()
                );
    }

    // Deletion and its permission handling are left to the service; the endpoint answers SUCCESS
    // whenever the service call returns without throwing.
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/message/{messageId}", method = RequestMethod.DELETE)
    @ApiOperation(value = "Delete the given workstream message identified by the given ResourceId.",
            authorizations = @Authorization("oauth2"))
    public ResponseStatus delete(@PathVariable("messageId") WorkstreamMessageId messageId,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        _microblogService.deleteMessage(messageId, authContext);

        return ResponseStatus.SUCCESS;
    }

    // Turns a null service answer into NoSuchElementApiException, so getMessage and
    // updateWorkstreamMessage never continue with a missing message.
    private de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage getServiceMessage(
            WorkstreamMessageId messageId,
            SearchAuthorizationCheckContext authContext) {
        de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage serviceMessage =
                _microblogService.getMessage(messageId, authContext);
        if (serviceMessage == null) {
            throw new NoSuchElementApiException("No workstream message with ID " + messageId.toString());
        }

        return serviceMessage;
    }

    // Loads one message with an optional number of its comments, their likes, and its scheduled
    // publish date, then converts it with a converter built for just this message.
    @CheckForNull
    @ResponseBody
    @RequestMapping(value = "/message/{messageId}", method = RequestMethod.GET)
    @ApiOperation(value = "Returns a single workstream message.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamMessage getMessage(@PathVariable("messageId") WorkstreamMessageId messageId,
            @ApiParam(name = "numberOfCommentsToLoad",
                    value = "How many comments should be loaded. If not set, all comments are retrieved.")
            @RequestParam(value = "numberOfCommentsToLoad", required = false) @Nullable Integer numberOfCommentsToLoad,
            @RequestParam(value = "newestCommentFirst", required = false, defaultValue = "true")
                    boolean newestCommentFirst,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) throws NoSuchElementException {
        final de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage serviceMessage =
                getServiceMessage(messageId, authContext);
        // The total count is fetched separately and is what the converter reports, even when fewer
        // comments are loaded below.
        final int commentCount = _commentService.getCommentCount(messageId);

        // With no limit given, all comments are requested; e.g. 7 existing comments and a null
        // parameter give 7, while a parameter of 3 gives 3.
        final int commentCountToLoad = numberOfCommentsToLoad == null ? commentCount : numberOfCommentsToLoad;
        // A value of zero or less skips the comment query and yields an empty map; e.g.
        // numberOfCommentsToLoad=0 returns the message with its count but no comment bodies.
        final ImmutableMap<ItemId, ListAndCount<GenericComment>> commentsByParentIds =
                commentCountToLoad > 0 ? _commentService.getCommentsByParentIds(ImmutableSet.of(messageId),
                        commentCountToLoad,
                        newestCommentFirst,
                        authContext) : ImmutableMap.of();

        // Likes cover the message and each loaded comment in one call, so the converter can show
        // like state on both.
        Map<ItemId, LikeStatus> likes = getLikes(messageId, commentsByParentIds, authContext);

        // Asked for this one message; a message that is not scheduled simply gets no entry in the
        // map.
        Map<WorkstreamMessageId, Date> scheduledPublishDates = _microblogService.getScheduledPublishDatesForMessages(
                ImmutableSet.of(serviceMessage.getId())
        );

        WorkstreamMessageConverterFactory.WorkstreamMessageConverter messageConverter = _microblogMessageConverterService
                .converter(likes, ImmutableMap.of(messageId, commentCount), commentsByParentIds, scheduledPublishDates);
        // The converter may return null, which is why the endpoint is marked @CheckForNull.
        return messageConverter.apply(serviceMessage);
    }

    // The request body is a bare JSON boolean: true pins the message, false unpins it.
    @RequestMapping(value = "/message/{messageId}/pin", method = RequestMethod.PUT)
    @ResponseBody
    @ApiOperation(value = "Pins a workstream message",
            authorizations = @Authorization("oauth2"))
    public void pinMessage(@PathVariable("messageId") WorkstreamMessageId messageId, @RequestBody boolean shouldPin,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // The lookup is made only for its check; the item itself is not used afterwards.
        InvalidIdServiceException.check(_itemService.getById(messageId));
        _microblogService.updatePinned(messageId, shouldPin, authContext);
    }

    // Builds the id set for one like query: always the message id, plus the id of each comment
    // loaded for it.
    @Nonnull
    private Map<ItemId, LikeStatus> getLikes(WorkstreamMessageId messageId,
            ImmutableMap<ItemId, ListAndCount<GenericComment>> commentsByParentIds,
            SearchAuthorizationCheckContext authContext) {
        final ImmutableSet.Builder<ItemId> itemIdSetBuilder = ImmutableSet.builder();
        itemIdSetBuilder.add(messageId);

        // Absent when no comments were requested or none exist; then only the message's own like
        // state is fetched.
        final ListAndCount<GenericComment> comments = commentsByParentIds.get(messageId);
        if (comments != null) {
            ImmutableSet<CommentId> commentIds = comments
                    .stream()
                    .map(Identifiables.toId())
                    .collect(ImmutableSet.toImmutableSet());
            itemIdSetBuilder.addAll(commentIds);
        }
        // The builder deduplicates, so the like service sees each id once.
        return _likeService.getLikes(itemIdSetBuilder.build(), authContext);
    }

    // Generic over the attachment type, so JSON temp files, encoded files and multipart uploads
    // all reach the service through this one path. A new factory and converter are built per call,
    // bound to the caller's context, so nothing per-user is shared between requests.
    private <A extends ConvertibleAttachmentUpload> MicroblogPostingCreateModel getMicroblogPostingCreateModel(
            WorkstreamPostingCreateModel<A> workstreamPosting, ItemId workstreamId,
            AuthorizationCheckContextWithUserId authContext) {
        MicroblogPostingModelConverterFactory.MicroblogPostingModelConverter createModelConverter
                = new MicroblogPostingModelConverterFactory(new AttachmentUploadConverter(_driveInternalApiConnector))
                .converter(authContext);

        return createModelConverter
                .workstreamCreateModelToMicroblogCreateModel(workstreamId, workstreamPosting);
    }

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}", method = RequestMethod.POST, headers = {"content-type=application/json"}, consumes = "application/json")
    @ApiOperation(value = "Posts a message containing text and already uploaded temp file attachments (optional) to the workstream identified by the given parentId.\n" +
            "This method deals with a request of content-type application/json.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamMessageId postMessage(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestBody WorkstreamPostingCreateModel<TempFile> workstreamPosting,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) throws ValidationException {
        // Runs before conversion so a post missing text or quillDelta is rejected before any
        // attachment handling starts.
        checkNotEmpty(workstreamPosting);
        final MicroblogPostingCreateModel
                createModel = getMicroblogPostingCreateModel(workstreamPosting, workstreamId, authContext);
        return _microblogService.postToMicroblog(createModel, authContext);
    }

    // JSON edit route with temp file attachments; it shares updateWorkstreamMessage with the
    // encoded-file route below.
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/message/{messageId}", method = RequestMethod.PUT, headers = {"content-type=application/json"}, consumes = "application/json")
    @ApiOperation(value = "Updates the title and text of the message with the given id.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamMessageId updateMessage(@PathVariable("messageId") WorkstreamMessageId messageId,
            @RequestBody WorkstreamPostingEditModel<TempFile> workstreamPosting,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) throws ValidationException {
        return updateWorkstreamMessage(messageId, workstreamPosting, authContext);
    }

    // Same edit flow as updateMessage, but attachments arrive as ApiFile objects in the body
    // instead of temp file references.
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/b64/message/{messageId}", method = RequestMethod.PUT)
    @ApiOperation(value = "Updates title, text and attachments of a message.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamMessageId updateMessageB64(@PathVariable("messageId") WorkstreamMessageId messageId,
            @RequestBody WorkstreamPostingEditModel<ApiFile> workstreamPosting,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) throws ValidationException {
        return updateWorkstreamMessage(messageId, workstreamPosting, authContext);
    }

    // Reads the existing message first because the edit model needs the workstream it belongs to,
    // its origin id, which the client does not send. An unknown id therefore fails with
    // NoSuchElementApiException before any conversion.
    @Nonnull
    private WorkstreamMessageId updateWorkstreamMessage(WorkstreamMessageId messageId,
            WorkstreamPostingEditModel<?> workstreamPosting,
            SearchAuthorizationCheckContext authContext) throws ValidationException {
        de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage serviceMessage =
                getServiceMessage(messageId, authContext);

        MicroblogPostingModelConverterFactory.MicroblogPostingModelConverter editModelConverter
                = new MicroblogPostingModelConverterFactory(new AttachmentUploadConverter(_driveInternalApiConnector))
                .converter(authContext);

        // The converter is built per call, like in getMicroblogPostingCreateModel, and gets the
        // origin id, the message id and the client's changes.
        MicroblogPostingEditModel editModel = editModelConverter.workstreamEditModelToMicroblogEditModel(
                serviceMessage.getOriginId(), messageId, workstreamPosting);

        _microblogService.editMicroblogPosting(editModel, authContext);

        // Returns the id of the message that was read, which the edit does not change.
        return serviceMessage.getId();
    }


    // Form-data variant of posting: fields arrive as separate request parameters and files as
    // repeated "attachment" parts, and everything is packed into the same create model the JSON
    // routes use.
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{workstreamId}", method = RequestMethod.POST, headers = {"content-type=multipart/*"})
    @ApiOperation(value = "Posts a message with attachments (optional) to the workstream identified by the given parentId.\n" +
            "This method deals with a request of the content-type multipart/*.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamMessageId postMessageMultipart(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestParam(value = "title", required = false) @Nullable String title,
            @RequestParam(value = "quillDelta", required = false) @Nullable String quillDelta,
            @RequestParam(value = "text", required = false) @Nullable String text,
            @RequestParam(value = "attachment", required = false) @Nullable List<MultipartFile> attachments,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext)
            throws FileUploadException, ValidationException {
        // Checks the raw parameters, since there is no posting model yet at this point.
        checkNotEmpty(text, quillDelta);
        // A request without attachment parts gives an empty list instead of null, so later code
        // needs no null check; each uploaded part is wrapped so the shared converter can handle
        // it.
        ImmutableList<ConvertableMultipartFile> safeAttachments =
                attachments != null ? attachments.stream().map(ConvertableMultipartFile::new).collect(ImmutableList.toImmutableList()) : ImmutableList.of();
        // Only title, text, quillDelta and attachments come from the form; the remaining
        // constructor arguments are passed as null.
        WorkstreamPostingCreateModel<ConvertableMultipartFile> workstreamPosting = new WorkstreamPostingCreateModel<>
                (title, text, quillDelta, null, null, safeAttachments, null, null);
        final MicroblogPostingCreateModel
                createModel = getMicroblogPostingCreateModel(workstreamPosting, workstreamId, authContext);
        return _microblogService.postToMicroblog(createModel, authContext);
    }

    // JSON route whose attachments are ApiFile objects in the body; it runs the same checks and
    // conversion as postMessage.
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/b64/{workstreamId}", method = RequestMethod.POST)
    @ApiOperation(value = "Posts a message to the workstream identified by the given parentId.\n" +
            "This method deals with a request of any content-type other than multipart/*.",
            authorizations = @Authorization("oauth2"))
    public WorkstreamMessageId postMessageBase64(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestBody WorkstreamPostingCreateModel<ApiFile> workstreamPosting,
            @AuthorizedContext SearchAuthorizationCheckContext authContext)
            throws FileUploadException, ValidationException {
        checkNotEmpty(workstreamPosting);
        final MicroblogPostingCreateModel
                createModel = getMicroblogPostingCreateModel(workstreamPosting, workstreamId, authContext);
        return _microblogService.postToMicroblog(createModel, authContext);
    }

    // Startpage counterpart of updatePinnedWorkstreamHiddenState, using the caller's startpage id
    // as the workstream id.
    @RequestMapping(value = "/pinned", method = RequestMethod.PUT)
    @ResponseBody
    @CheckForNull
    @ApiOperation(value = "(Un-)Hides the startpage's pinned workstream messages for the given user.",
            authorizations = @Authorization("oauth2"))
    public Date updateStartpagePinnedWorkstreamHiddenState(@RequestParam("hidden") boolean hidden,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        StartpageId startpageId = authContext.getUserId().asStartpageId();

        return updatePinnedWorkstreamHiddenState(startpageId, hidden, authContext);
    }

    // Hiding returns the date the service reports for the hide; unhiding returns null, which is
    // why the method is @CheckForNull.
    @RequestMapping(value = "/{workstreamId}/pinned", method = RequestMethod.PUT)
    @ResponseBody
    @CheckForNull
    @ApiOperation(value = "(Un-)Hides the given resource ID's pinned workstream messages for the given user.",
            authorizations = @Authorization("oauth2"))
    public Date updatePinnedWorkstreamHiddenState(@PathVariable("workstreamId") ItemId workstreamId,
            @RequestParam("hidden") boolean hidden,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        if (hidden) {
            return _microblogService.hidePinnedWorkstream(workstreamId, authContext);
        }

        _microblogService.unhidePinnedWorkstream(workstreamId, authContext);

        return null;
    }

    // Translates a list of texts for the caller's tenant and relays the service's status on error.
    // The target language defaults to EN.
    @SuppressWarnings("squid:S4236")
    @RequestMapping(value = "/message/translate", method = RequestMethod.POST, headers = {"content-type=application/json"})
    @ResponseBody
    @ApiOperation(value = "translate",
            authorizations = @Authorization("oauth2"))
    public @Nonnull ResponseEntity<JsonNode> translate(@RequestBody List<String> texts,
            @RequestParam(value = "target-language", defaultValue = "EN") String targetLanguage,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {

        final TenantId tenantId = authContext.getTenantId();
        // The caller must be able to read its own tenant before the tenant's key is used.
        authContext.check(tenantId, StaticPermissionAction.READ);

        // Throws NoSuchElementException when the tenant is not found or stores no key, because
        // Optional.map turns a null key into an empty Optional.
        String deeplApiKey = _tenantService.getTenantById(tenantId).map(Tenant::getDeeplKey).orElseThrow();
        ResponseEntity<JsonNode> response = this.requestTranslation(texts, targetLanguage, deeplApiKey);

        // On an error status the body is dropped and only the status code is passed back to the
        // client.
        if (response.getStatusCode().isError()) {
            return new ResponseEntity<>(response.getStatusCode());
        }

        // We just return the "translations" part of the response.
        var translations = Objects.requireNonNull(response.getBody(),
                "DeepL translation did not return a body").get("translations");
        // Only the translations node is returned, with status OK regardless of the exact success
        // code received.
        return new ResponseEntity<>(translations, HttpStatus.OK);
    }

    // Sends one form-encoded POST with target_lang, tag_handling set to xml, and one "text" entry
    // per input, in list order. The URL is the chosen base URI with the key appended; e.g. key
    // "abc:fx" uses the free base, key "abc" the pro base.
    @Nonnull
    private ResponseEntity<JsonNode> requestTranslation(
            List<String> texts,
            String targetLang,
            String deeplApiKey) {

        // keys ending in ":fx" belong to the free API endpoint
        final String fullDeeplUrl = deeplApiKey.endsWith(":fx") ? _deeplUrlFree + deeplApiKey : _deeplUrlPro + deeplApiKey;

        HttpHeaders headers = new HttpHeaders();
        // The body is a MultiValueMap, so form encoding lets the repeated "text" keys go out as
        // separate fields.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // A multi-value map is needed because "text" occurs once per input string; e.g. ["a", "b"]
        // with target DE gives target_lang=DE, tag_handling=xml, text=a, text=b.
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("target_lang", targetLang);
        map.add("tag_handling", "xml");
        texts.forEach(text -> map.add("text", text));

        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);

        // The response body is read as a generic JSON tree, so translate can pick out one field
        // without a dedicated response type.
        return this._restOperations.postForEntity(fullDeeplUrl, request, JsonNode.class);
    }

    // Model-based form of the check used by the JSON and encoded-file post routes.
    private void checkNotEmpty(WorkstreamPostingCreateModel<?> post) {
        checkNotEmpty(post.getText(), post.getQuillDelta());
    }

    private void checkNotEmpty(@Nullable String text, @Nullable String quillDelta) {
        // Both fields are required: the post is rejected if either one is empty; e.g. text "hi"
        // with a null quillDelta throws RequestParameterMissingException.
        if (StringUtil.isEmpty(text) || StringUtil.isEmpty(quillDelta)) {
            throw new RequestParameterMissingException("Text and quillDelta required to create a microblog post.");
        }
    }
}
