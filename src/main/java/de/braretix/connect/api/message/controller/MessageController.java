package de.braretix.connect.api.message.controller;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.api.connect.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.common.exception.mvc.ApiViewException;
import de.braretix.connect.api.common.exception.mvc.IllegalArgumentApiViewException;
import de.braretix.connect.api.common.exception.mvc.PermissionDeniedApiViewException;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.connect.api.common.model.ThumbnailSize;
import de.braretix.connect.api.message.converter.ApiConversationConverterFactory;
import de.braretix.connect.api.message.converter.ConversationTeaserConverterFactory;
import de.braretix.connect.api.message.converter.ParticipantConverterFactory;
import de.braretix.connect.api.message.converter.UnreadCountConverterFactory;
import de.braretix.connect.api.message.converter.UserGroupConverterFactory;
import de.braretix.connect.api.message.model.ApiConversation;
import de.braretix.connect.api.message.model.ApiUserGroup;
import de.braretix.connect.api.message.model.ChatMessageSearchTeaser;
import de.braretix.connect.api.message.model.ChatMessageTypeUpdate;
import de.braretix.connect.api.message.model.ConversationAllowedActions;
import de.braretix.connect.api.message.model.ConversationCreateModel;
import de.braretix.connect.api.message.model.ConversationTeaser;
import de.braretix.connect.api.message.model.MessageSearchResult;
import de.braretix.connect.api.message.model.MessagesSection;
import de.braretix.api.connect.message.model.Participant;
import de.braretix.connect.api.message.model.TextMessageCreateModel;
import de.braretix.connect.api.message.model.UnreadConversationsCount;
import de.braretix.connect.api.message.model.UnreadMessagesCount;
import de.braretix.connect.api.search.converter.SuggestTeaserConverterFactory;
import de.braretix.connect.api.search.model.SuggestResult;
import de.braretix.connect.api.search.model.SuggestTeaser;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.chat.integration.persistence.ChatAttachmentRepository;
import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatAttachment;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.model.ResourceWithHeaders;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.server.model.HasMoreList;
import de.braretix.onx.common.server.model.URLResourceWithHeaders;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.message.business.MessageService;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.search.business.ChatSearchService;
import de.braretix.onx.message.search.shared.model.ChatSearchResult;
import de.braretix.onx.message.search.shared.model.ChatSearchResultEntry;
import de.braretix.onx.message.search.shared.model.ChatSearchSortType;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.thumbor.business.ThumborService;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.toolbox.clock.Clock;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.net.MalformedURLException;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Contains the endpoints of the Chat.
 *
 */
@RestController
@RequestMapping("${api.root}/v1/conversation")
@Api(tags = "Chat")
@ParametersAreNonnullByDefault
public class MessageController {
  public static final String ATTACHMENT_PATH_SEGMENT = "attachment";

  /**
   * Header names are stored in lower case so that createHeadersFromResource can compare them
   * case-insensitively, e.g. "content-type" and "Content-Type" both match.
   */
  private static final ImmutableSet<String> DOWNLOAD_HEADERS = ImmutableSet.of(
          "Content-Length".toLowerCase(Locale.ENGLISH),
          "Content-Disposition".toLowerCase(Locale.ENGLISH),
          "Content-Type".toLowerCase(Locale.ENGLISH));

  /**
   * These are the only actions reported by the allowed-actions endpoint. Adding an action here
   * exposes whether the caller may perform it.
   */
  private static final ImmutableSet<Action> CHECK_ACTIONS =
          ImmutableSet.of(
                  StaticAction.CONVERSATION_READ,
                  StaticAction.CONVERSATION_MODIFY,
                  StaticAction.CONVERSATION_DELETE);


  @Autowired
  private MessageService _messageService;
  @Autowired
  private ChatSearchService _chatSearchService;
  @Autowired
  private ParticipantConverterFactory _participantConverterFactory;
  @Autowired
  private UserGroupConverterFactory _userGroupConverterFactory;
  @Autowired
  private ApiConversationConverterFactory _apiConversationConverterFactory;
  @Autowired
  private ConversationTeaserConverterFactory _conversationTeaserConverterFactory;
  @Autowired
  private ChatAttachmentRepository _chatAttachmentRepository;
  @Autowired
  private SearchService _searchService;
  @Autowired
  private SuggestTeaserConverterFactory _suggestTeaserConverterFactory;
  @Autowired
  private UrlService _urlService;
  @Autowired
  private DocumentService _documentService;
  @Autowired
  private Clock _clock;
  @Autowired
  private ThumborService _thumborService;

  /**
   * Returns messages of a conversation, ordered ascending by create date when loading older messages,
   * otherwise descending.
   *
   * @param id            chat id
   * @param loadDirection name of the {@link MessageLoadDirection} to load
   * @return The messages of this chat.
   */
  @RequestMapping(value = "/{conversationId}/message", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return messages in the specified conversation.",
          notes = "Ordered ascending by create date, if load direction is LOAD_OLDER_MESSAGES. "
          + "Otherwise ordered descending by create date.",
          authorizations = @Authorization("oauth2"))
  public HasMoreList<ChatMessage> getMessagesForConversation(
          @PathVariable("conversationId") final ConversationId id,
          @RequestParam(value = "limit", defaultValue = "10") final int limit,
          @Nullable @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @RequestParam(value = "offset", required = false) final DateTime offset,
          @RequestParam(value = "loadDirection", required = false, defaultValue = "LOAD_OLDER_MESSAGES") final String loadDirection,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // Enums.getIfPresent matches the exact, case-sensitive constant name. An unknown name becomes
    // a client-facing IllegalArgumentApiException rather than the IllegalArgumentException that
    // valueOf would throw.
    final Optional<MessageLoadDirection> direction = Enums.getIfPresent(MessageLoadDirection.class, loadDirection);
    if (!direction.isPresent()) {
      throw new IllegalArgumentApiException("Load direction: '" + loadDirection + "' is unknown!");
    }

    // offset may be null when the parameter is omitted. It is passed through unchanged to the
    // service, which decides where loading starts.
    return _messageService.getMessagesByConversation(id, offset, limit, direction.get(), authContext);
  }

  /**
   * Returns all messages for a given conversation matching the given search query.
   *
   * @param id           conversation id
   * @param searchString search string
   * @return The messages found for the query.
   */
  @RequestMapping(value = "/{conversationId}/message", method = RequestMethod.GET, params = "query")
  @Nonnull
  @ApiOperation(value = "Search for messages in the specified conversation.",
          authorizations = @Authorization("oauth2"),
          tags = "Search")
  public MessageSearchResult searchMessages(@PathVariable("conversationId") final ConversationId id,
                                            @RequestParam(value = "query", required = true) final String searchString,
                                            @RequestParam(value = "sortBy", required = false, defaultValue = "DATE_DESCENDING") final String sortBy,
                                            @RequestParam(value = "offset", required = false, defaultValue = "0") final int offset,
                                            @RequestParam(value = "count", required = false, defaultValue = "10") final int count,
                                            @RequestParam(value = "includeMessageText", required = false, defaultValue = "false") final boolean
                                                    includeMessageText,
                                            @AuthorizedContext final AuthorizationContext authContext) {

    // This handler shares its GET path with getMessagesForConversation. It is selected only when a
    // query parameter is present. The sort name must match a ChatSearchSortType constant exactly.
    final Optional<ChatSearchSortType> sort = Enums.getIfPresent(ChatSearchSortType.class, sortBy);
    if (!sort.isPresent()) {
      throw new IllegalArgumentApiException("Sort type: '" + sortBy + "' is unknown!");
    }
    final ChatSearchResult searchResult = _chatSearchService.search(id, searchString, sort.get(), offset, count, authContext);
    // The response echoes the requested offset and count. The total comes from the search result,
    // not from the size of the returned page.
    return new MessageSearchResult(searchString, offset, count, searchResult.getNumberOfResults(),
            toSearchTeaser(searchResult.getResultEntries(), includeMessageText));
  }

  @Nonnull
  private ImmutableList<ChatMessageSearchTeaser> toSearchTeaser(final ImmutableList<ChatSearchResultEntry> resultEntries, final boolean includeMessageText) {

    return FluentIterable.from(resultEntries)
            .transform(resultEntry -> new ChatMessageSearchTeaser(
                    ChatMessageId.parseNonnull(resultEntry.getId()),
                    ConversationId.parseNonnull(resultEntry.getParentId()),
                    new DateTime(resultEntry.getCreateDate()),
                    ProfileId.parseNonnull(resultEntry.getAuthorId()),
                    includeMessageText ? resultEntry.getText() : null,
                    resultEntry.getTextHighlighted(),
                    ChatMessageType.valueOf(resultEntry.getType())))
            .toList();
  }

  @RequestMapping(value = "/suggestConversations", method = RequestMethod.GET, params = "query")
  @Nonnull
  @ApiOperation(value = "Suggest conversations. Instead of ONE_ON_ONE conversations, returns the potential chat partner.",
          authorizations = @Authorization("oauth2"))
  public SuggestResult suggestConversations(@RequestParam(value = "query", required = true) final String searchString,
                                            @RequestParam(value = "sortBy", required = false, defaultValue = "ACTIVITY") final String sortBy,
                                            @RequestParam(value = "offset", required = false, defaultValue = "0") final int offset,
                                            @RequestParam(value = "count", required = false, defaultValue = "10") final int count,
                                            @AuthorizedContext final AuthorizationContext authContext) {
    // The sort name must exactly match a SortType constant. The default ACTIVITY is applied when
    // sortBy is omitted.
    final Optional<SortType> sort = Enums.getIfPresent(SortType.class, sortBy);
    if (!sort.isPresent()) {
      throw new IllegalArgumentApiException("Sort type: '" + sortBy + "' is unknown!");
    }

    final SearchResult<SuggestModel<?, ?>> result = _searchService.suggestConversations(searchString, sort.get(), offset, count, authContext);
    return new SuggestResult(searchString, offset, count, result.getNumberOfResults(),
            convertToSuggestTeasers(result.getResults(), authContext));
  }

  @Nonnull
  private ImmutableList<SuggestTeaser> convertToSuggestTeasers(@Nullable final ImmutableList<SuggestModel<?, ?>> suggestModels,
                                                               final AuthorizationContext authContext) {
    // A null or empty model list yields an empty list without creating a converter.
    if (CollectionUtil.isEmpty(suggestModels)) {
      return ImmutableList.of();
    }

    // Models the converter maps to null are dropped, so the list can be shorter than the page size
    // reported as count.
    return FluentIterable.from(suggestModels)
            .transform(_suggestTeaserConverterFactory.converter(true, authContext))
            .filter(Predicates.notNull())
            .toList();
  }

  /**
   * Add a new text message to a given conversation.
   *
   * @param id chat id
   * @return The created message.
   */
  @RequestMapping(value = "/{conversationId}/message", method = RequestMethod.POST, headers = {"content-type!=multipart/*"})
  @Nonnull
  @ApiOperation(value = "Add the given text message to the specified conversation.",
          authorizations = @Authorization("oauth2"))
  public ChatMessage addTextChatMessagesForConversation(@PathVariable("conversationId") final ConversationId id,
                                                        @RequestBody final TextMessageCreateModel message,
                                                        @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return _messageService.addTextChatMessage(id, message.getMessage(), null, true, authContext);
  }

  /**
   * The two POST handlers on this path are told apart by content type. Multipart requests land
   * here, and all other requests go to the text message handler.
   */
  @RequestMapping(value = "/{conversationId}/message", method = RequestMethod.POST, headers = {"content-type=multipart/*"})
  @Nonnull
  @ApiOperation(value = "Add the given attachment message to the specified conversation.",
          authorizations = @Authorization("oauth2"))
  public ChatMessage addAttachmentChatMessagesForConversation(@PathVariable("conversationId") final ConversationId id,
                                                              @RequestParam(
                                                                      required = true,
                                                                      value = "attachment") final MultipartFile attachment,
                                                              @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The read permission is checked before anything is stored, so a caller without access to the
    // conversation never leaves an orphaned attachment behind.
    authContext.check(id, StaticAction.CONVERSATION_READ);
    // The attachment is persisted first because the message that references it needs the stored
    // attachment. This ordering is why the catch below has to undo the stored attachment.
    final ChatAttachment chatAttachment = _chatAttachmentRepository.persist(id, attachment, authContext);
    try {
      return _messageService.addAttachmentChatMessage(id, chatAttachment, null, true, authContext);
    }
    catch (final RuntimeException e) {
      // If creating the message fails with a runtime exception, the already stored attachment is
      // rolled back by its document id and the original exception is rethrown. Only
      // RuntimeException is caught here, so checked exceptions cannot bypass this step; errors do
      // not trigger the rollback.
      _chatAttachmentRepository.rollbackByDocumentId(chatAttachment.getDocumentId());
      throw e;
    }
  }

  /**
   * Updates the message type of the given chat message.
   *
   * @param messageId  the message whose type should be updated.
   * @return The updated message.
   */
  @PatchMapping("/message/{messageId}")
  @Nonnull
  @ApiOperation(value = "Updates the type of the message and returns the updated message. Only changing the type to DELETED_CHAT_MESSAGE is "
          + "supported.", authorizations = @Authorization("oauth2"))
  public ChatMessage updateMessageType(@PathVariable("messageId") final ChatMessageId messageId,
                                       @RequestBody final ChatMessageTypeUpdate messageTypeUpdate,
                                       @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The message id in the path and in the body must match, so a body cannot redirect the update
    // to another message.
    if (!Objects.equals(messageId, messageTypeUpdate.getId())) {
      throw new IllegalArgumentApiException("Message IDs of URL and body are not consistent.");
    }
    // DELETED_CHAT_MESSAGE is the only accepted target type, and the type change is carried out as
    // a message deletion.
    if (messageTypeUpdate.getType() != ChatMessageType.DELETED_CHAT_MESSAGE) {
      throw new IllegalArgumentApiException("Only updating message type to DELETED_CHAT_MESSAGE is supported.");
    }
    return _messageService.deleteMessage(messageId, authContext);
  }

  /**
   * An empty path, "/" and "/recent" all serve the same recent-conversation list.
   */
  @RequestMapping(value = {"", "/", "/recent"}, method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return recent conversations for the logged in user",
          authorizations = @Authorization("oauth2"))
  public ImmutableCollection<ApiConversation> getRecentConversationsForLoggedInUser(
          @RequestParam(value = "limit", defaultValue = "10") final int limit,
          @RequestParam(value = "offset", defaultValue = "0") final int offset,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toApiConversations(
            _messageService.getRecentConversationsForLoggedInUser(authContext, offset, limit),
            authContext);
  }

  @RequestMapping(value = "/multi-user", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return multi user conversations for the logged in user",
          authorizations = @Authorization("oauth2"))
  public ImmutableCollection<ApiConversation> getMultiUserConversationsForLoggedInUser(
          @RequestParam(value = "limit", defaultValue = "10") final int limit,
          @RequestParam(value = "offset", defaultValue = "0") final int offset,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toApiConversations(
            _messageService.getConversationsForLoggedInUser(
                    ConversationType.MULTI_USER_CHAT,
                    authContext,
                    offset,
                    limit),
            authContext);
  }

  @RequestMapping(value = "/one-on-one", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return one on one conversations for the logged in user",
          authorizations = @Authorization("oauth2"))
  public ImmutableCollection<ApiConversation> getOneOnOneConversationsForLoggedInUser(
          @RequestParam(value = "limit", defaultValue = "10") final int limit,
          @RequestParam(value = "offset", defaultValue = "0") final int offset,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toApiConversations(
            _messageService.getConversationsForLoggedInUser(
                    ConversationType.ONE_ON_ONE,
                    authContext,
                    offset,
                    limit),
            authContext);
  }

  @RequestMapping(value = "/{conversationId}", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return the conversation with the specified conversation id",
          notes = "You need to participate in the Conversation.",
          authorizations = @Authorization("oauth2"))
  public ApiConversation getConversationById(@PathVariable("conversationId") final ConversationId id,
                                             @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {

    return toApiConversation(_messageService.getConversationById(id, authContext), authContext);
  }

  @RequestMapping(value = "/{conversationId}", method = RequestMethod.DELETE)
  @Nonnull
  @ApiOperation(value = "Deletes the conversation with the specified conversation id",
          notes = "You need to participate in the Conversation.",
          authorizations = @Authorization("oauth2"))
  public ResponseStatus deleteConversationById(@PathVariable("conversationId") final ConversationId id,
                                               @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    _messageService.deleteConversation(id, authContext);

    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(method = RequestMethod.POST)
  @Nonnull
  @ApiOperation(value = "Create a new conversation or return an existing ONE_ON_ONE conversation for the given participants.",
          authorizations = @Authorization("oauth2"))
  public ApiConversation getOrCreateConversation(@RequestBody final ConversationCreateModel newConversation,
                                                 @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The caller is always appended to the requested participants, and collecting into a set
    // removes duplicates. For example, a request listing [B] from caller A gives {A, B}, and a
    // request listing [A, B] also gives {A, B}. Both have size 2 and become ONE_ON_ONE. A request
    // listing only the caller, or nobody, gives {A} of size 1, which is treated as
    // MULTI_USER_CHAT, as is any set of 3 or more.
    final ImmutableSet<PersonId> participants = FluentIterable.from(newConversation.getParticipants()).append(authContext.getUserId()).toSet();
    try {
      final Conversation conversation = _messageService.getOrCreateConversation(
              participants.size() == 2 ? ConversationType.ONE_ON_ONE : ConversationType.MULTI_USER_CHAT,
              participants,
              ImmutableSet.of(),
              newConversation.getTitle(),
              null,
              authContext);
      return toApiConversation(conversation, authContext);
    }
    catch (final IllegalArgumentException e) {
      // An IllegalArgumentException thrown while getting or creating the conversation is reported
      // to the client as a missing request parameter, not as a server error.
      throw new RequestParameterMissingException(e);
    }
  }

  /**
   * Updates the participants, user groups and title of a conversation.
   *
   * @param id           conversation to update
   * @param conversation the new conversation object containing the updated participants and/or the updated title
   * @param authContext  the current user context
   * @return The reloaded conversation.
   */
  @RequestMapping(value = "/{conversationId}", method = RequestMethod.PUT)
  @Nonnull
  @ApiOperation(value = "Updating the conversation.",
          notes = "At the moment, only updates of the participants, groups and title are possible. It is not possible to change the "
                  + "participants or title of a ONE_ON_ONE conversation.",
          authorizations = @Authorization("oauth2"))
  public ApiConversation updateConversationById(@PathVariable("conversationId") final ConversationId id,
                                                @RequestBody final ApiConversation conversation,
                                                @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // Participants are updated before the title, and the conversation is reloaded only after both
    // steps. The response therefore reflects the combined result. If the participant update
    // throws, the title is not touched.
    updateParticipants(id, conversation, authContext);
    updateConversationTitle(id, conversation, authContext);

    // Now we can just reload the current conversation with its updated data to return it to the client.
    return getConversationById(id, authContext);
  }

  private void updateParticipants(final ConversationId id, final ApiConversation apiConversation,
                                  final AuthorizationCheckContextWithUserId authContext) {
    final ImmutableSet<Participant> participants = apiConversation.getParticipants();
    final ImmutableSet<ApiUserGroup> userGroups = apiConversation.getUserGroups();

    // If both lists are absent, the participant update is skipped entirely. The title update in
    // the caller still runs.
    if (null == participants && null == userGroups) {
      // Might happen if only the title needs updating.
      return;
    }

    // A null participant list stays null rather than becoming an empty set, so "not sent" and
    // "sent empty" remain distinguishable for the service call below.
    final ImmutableSet<PersonId> participantIds = participants == null
                                                  ? null
                                                  : participants.stream()
                                                          .map(Participant.TO_PROFILE_ID)
                                                          .map(ProfileId.TO_PERSON_ID)
                                                          .collect(ImmutableSet.toImmutableSet());
    final ImmutableSet<UserGroupId> userGroupIds = userGroups == null
                                                   ? null
                                                   : userGroups.stream()
                                                           .map(ApiUserGroup::getId)
                                                           .collect(ImmutableSet.toImmutableSet());

    final Conversation conversation = _messageService.getConversationById(id, authContext);
    // Set.equals(null) is false, so a list that was not sent always counts as changed. If only
    // user groups were sent, the service is still called, with null participant ids.
    final boolean participantsUpdated = !conversation.getParticipants().equals(participantIds);
    final boolean userGroupsUpdated = !conversation.getUserGroups().equals(userGroupIds);
    // The service is called only when at least one of the two sets differs from the stored
    // conversation. Resending unchanged participants and groups therefore causes no update.
    if (participantsUpdated || userGroupsUpdated) {
      _messageService.updateConversationParticipants(id, participantIds, userGroupIds, null, authContext);
    }
  }

  private void updateConversationTitle(final ConversationId id, final ApiConversation conversation,
                                       final AuthorizationCheckContextWithUserId authContext) {
    // This is called on every PUT, including when the request body carries no title. Whatever
    // happens for a null title is decided by the service.
    _messageService.updateMultiUserConversationTitle(authContext, id, conversation.getTitle(), null);
  }

  @RequestMapping(value = "/{conversationId}/unreadCount", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Get the number of unread messages for the specified conversation.",
          authorizations = @Authorization("oauth2"))
  public UnreadMessagesCount getUnreadMessagesCountForConversation(@PathVariable("conversationId") final ConversationId id,
                                                                   @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    final UnreadMessagesCount unreadMessagesCount = loadUnreadCountForConversations(
            ImmutableSet.of(id), authContext).get(id);

    // A conversation with no unread data in the map is reported as zero unread messages, stamped
    // with the current time, instead of as a missing value.
    return unreadMessagesCount != null
           ? unreadMessagesCount
           : new UnreadMessagesCount(authContext.getUserId().asProfileId(), id, _clock.now(), 0);
  }

  @Nonnull
  @RequestMapping(value = "/{conversationId}/markRead", method = RequestMethod.POST)
  @ApiOperation(value = "Marks the provided conversation as read for the logged in user.",
          authorizations = @Authorization("oauth2"))
  public DateTime markConversationAsRead(@PathVariable("conversationId") final ConversationId id,
                                         @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return _messageService.markConversationAsRead(authContext, id);
  }

  @Nonnull
  @RequestMapping(value = "/unread", method = RequestMethod.GET)
  @ApiOperation(value = "Gets the number of unread messages and conversations for the logged in user.",
          authorizations = @Authorization("oauth2"))
  public UnreadConversationsCount getUnreadConversationsCount(
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext
  ) {
    final PersonId personId = authContext.getUserId();
    final TenantId tenantId = authContext.getTenantId();
    return new UnreadConversationsCount(
            personId.asProfileId(),
            _messageService.getUnreadConversationsCountForPerson(personId, tenantId));
  }

  /**
   * "/teasers" and "/recent/teasers" are aliases for the same teaser list.
   */
  @RequestMapping(value = {"/teasers", "/recent/teasers"}, method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return recent conversation teasers for the logged in user",
          authorizations = @Authorization("oauth2"))
  public ImmutableCollection<ConversationTeaser> getRecentConversationTeasersForLoggedInUser(@RequestParam(value = "limit",
          defaultValue = "10") final int limit,
                                                                                             @RequestParam(value = "offset",
                                                                                                     defaultValue = "0") final int offset,
                                                                                             @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toConversationTeasers(
            _messageService.getRecentConversationsForLoggedInUser(authContext, offset, limit),
            authContext);
  }

  @RequestMapping(value = "/multi-user/teasers", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return conversation teasers for the logged in user",
          authorizations = @Authorization("oauth2"))
  public ImmutableCollection<ConversationTeaser> getMultiUserConversationTeasersForLoggedInUser(
          @RequestParam(value = "limit", defaultValue = "10") final int limit,
          @RequestParam(value = "offset", defaultValue = "0") final int offset,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toConversationTeasers(
            _messageService.getConversationsForLoggedInUser(
                    ConversationType.MULTI_USER_CHAT,
                    authContext,
                    offset,
                    limit),
            authContext);
  }

  @RequestMapping(value = "/one-on-one/teasers", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return conversation teasers for the logged in user",
          authorizations = @Authorization("oauth2"))
  public ImmutableCollection<ConversationTeaser> getConversationTeasersForLoggedInUser(
          @RequestParam(value = "limit", defaultValue = "10") final int limit,
          @RequestParam(value = "offset", defaultValue = "0") final int offset,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toConversationTeasers(
            _messageService.getConversationsForLoggedInUser(
                    ConversationType.ONE_ON_ONE,
                    authContext,
                    offset,
                    limit),
            authContext);
  }

  @RequestMapping(value = "/{conversationId}/teaser", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return the teaser for the specified conversation",
          authorizations = @Authorization("oauth2"))
  public ConversationTeaser getConversationTeaserByConversationId(@PathVariable("conversationId") final ConversationId id,
                                                                  @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return toConversationTeaser(_messageService.getConversationById(id, authContext), authContext);
  }

  @Nonnull
  private ImmutableMap<ConversationId, UnreadMessagesCount> loadUnreadCountForConversations(
          final Iterable<Conversation> conversations,
          final AuthorizationCheckContextWithUserId authContext) {
    // Converting to an id set removes duplicate conversations before the unread counts are
    // requested.
    return loadUnreadCountForConversations(
            FluentIterable.from(conversations)
                    .transform(Conversation::getId)
                    .toSet(),
            authContext);
  }

  @Nonnull
  private ImmutableMap<ConversationId, UnreadMessagesCount> loadUnreadCountForConversations(
          final ImmutableSet<ConversationId> conversationIds,
          final AuthorizationCheckContextWithUserId authContext) {
    final ImmutableMap<ConversationId, ConversationReadData> unreadCounts =
            _messageService.getUnreadMessagesCountForConversations(authContext, conversationIds);

    // The raw read data is converted into per-conversation counts for the current user. A
    // conversation the service returns nothing for is absent from the resulting map.
    return UnreadCountConverterFactory.convert(authContext.getUserId(), unreadCounts);
  }

  @Nonnull
  private ImmutableMap<ConversationId, ChatMessage> loadTeaserForConversations(
          final Iterable<Conversation> conversations,
          final AuthorizationCheckContextWithUserId authContext) {

    return _messageService.getLatestChatMessage(
            FluentIterable.from(conversations)
                    .transform(Conversation.TO_ID)
                    .toSet(),
            authContext);
  }

  @Nonnull
  private ApiConversation toApiConversation(final Conversation conversation, final AuthorizationCheckContextWithUserId authContext) {
    // Relies on converting a single conversation yielding exactly one result. first().get() throws
    // if the result is empty.
    return toApiConversations(ImmutableSet.of(conversation), authContext).first().get();
  }

  @Nonnull
  private ImmutableCollection<ApiConversation> toApiConversations(
          final ImmutableMap<ConversationId, Conversation> conversationMap,
          final AuthorizationCheckContextWithUserId authContext) {
    // The output follows the iteration order of the map's values, so whatever order the service
    // put into the map is preserved.
    return toApiConversations(conversationMap.values(), authContext).toList();
  }

  @Nonnull
  private FluentIterable<ApiConversation> toApiConversations(final Iterable<Conversation> conversations,
                                                             final AuthorizationCheckContextWithUserId authContext) {
    // Participants, user groups and unread counts are each loaded once for the whole batch. The
    // per-conversation converter then only does map lookups instead of issuing one query per
    // conversation.
    final ImmutableMap<ProfileId, Participant> participants =
            _participantConverterFactory.loadParticipantsForConversations(conversations, authContext);
    final ImmutableMap<UserGroupId, ApiUserGroup> userGroups =
            _userGroupConverterFactory.loadUserGroupsForConversations(conversations, authContext);
    final ImmutableMap<ConversationId, UnreadMessagesCount> unreadCounts = loadUnreadCountForConversations(conversations, authContext);

    return FluentIterable.from(conversations)
            .transform(_apiConversationConverterFactory.converter(participants, userGroups, unreadCounts));
  }

  @Nonnull
  private ConversationTeaser toConversationTeaser(final Conversation conversation, final AuthorizationCheckContextWithUserId auth) {
    // Same single-element contract as toApiConversation: one conversation in, exactly one teaser
    // out, or get() throws.
    return toConversationTeasers(ImmutableSet.of(conversation), auth).first().get();
  }

  @Nonnull
  private ImmutableCollection<ConversationTeaser> toConversationTeasers(
          final ImmutableMap<ConversationId, Conversation> conversationMap,
          final AuthorizationCheckContextWithUserId authContext) {
    // As with toApiConversations, the teaser order is the iteration order of the map's values.
    return toConversationTeasers(conversationMap.values(), authContext).toList();
  }

  @Nonnull
  private FluentIterable<ConversationTeaser> toConversationTeasers(final Iterable<Conversation> conversations,
                                                                   final AuthorizationCheckContextWithUserId auth) {
    // Returning early on an empty input avoids five batch service calls with empty id sets.
    if (Iterables.isEmpty(conversations)) {
      return FluentIterable.from(ImmutableList.of());
    }

    final ImmutableMap<ConversationId, UnreadMessagesCount> unreadCounts = loadUnreadCountForConversations(conversations, auth);

    // The latest message of each conversation serves as its teaser text. A conversation without
    // messages may simply have no entry in this map.
    final ImmutableMap<ConversationId, ChatMessage> teaserMessages = loadTeaserForConversations(conversations, auth);
    final ImmutableMap<ProfileId, Participant> participants = _participantConverterFactory.loadParticipantsForConversations(conversations,
            auth
    );

    final ImmutableMap<UserGroupId, ApiUserGroup> userGroups = _userGroupConverterFactory.loadUserGroupsForConversations(conversations, auth);

    // Ids are collected into a set, so a conversation occurring twice in the input is only looked
    // up once for its settings.
    final ImmutableSet<ConversationId> conversationIds = FluentIterable.from(conversations)
            .transform(Conversation.TO_ID).toSet();
    final ImmutableMap<ConversationId, ConversationSettings> conversationSettings = _messageService.getConversationsSettingsOrDefaults(
            conversationIds, auth);

    return FluentIterable.from(conversations)
            .transform(_conversationTeaserConverterFactory.converter(participants,
                    userGroups, unreadCounts,
                    teaserMessages,
                    conversationSettings));
  }

  /**
   * Retrieves messages around a given messageId in the same conversation as the message with the given ID.
   *
   * @param id    chat message id
   * @param limit maximum number of messages to load
   * @return The messages if found
   */
  @RequestMapping(value = "/message/{messageId}", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Return n messages before and after the given message id in the same conversation",
          authorizations = @Authorization("oauth2"))
  public MessagesSection getMessagesAroundId(@PathVariable("messageId") final ChatMessageId id,
                                             @RequestParam(value = "limit", defaultValue = "10") final int limit,
                                             @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The service returns its own MessagesSection type, which shares its simple name with the API
    // model built below.
    final de.braretix.onx.message.model.MessagesSection messages = _messageService.getMessagesAroundId(id, limit, authContext);
    return new MessagesSection(
            messages.getMessagesBefore(),
            messages.getMessagesAfter(),
            messages.getCurrentMessage());
  }

  @RequestMapping(value = "/message/{messageId}/attachment", method = RequestMethod.GET, produces = "*/*")
  @Nonnull
  @ApiOperation(value = "Get attachment within a conversation by it's document id",
          authorizations = @Authorization("oauth2"))
  public ResponseEntity<Resource> getConversationAttachment(final @PathVariable("messageId") ChatMessageId messageId,
                                                            final @AuthorizedContext AuthorizationCheckContextWithUserId authContext)
          throws ApiViewException {
    // The message is loaded with the caller's authorization context before any attachment is read.
    // Only AttachmentChatMessage instances have attachments; any other message type is rejected.
    final ChatMessage message = _messageService.getMessageById(messageId, authContext);
    if (!(message instanceof AttachmentChatMessage)) {
      throw new IllegalArgumentApiViewException("Invalid message id " + messageId.toString());
    }
    final AttachmentChatMessage attachmentMessage = (AttachmentChatMessage)message;
    final ResourceWithHeaders attachmentResource = _chatAttachmentRepository.getByDocumentVersionId(attachmentMessage.getAttachment()
            .getDocumentVersionId());
    // Only the whitelisted download headers of the stored resource are copied onto the response.
    return new ResponseEntity<>(attachmentResource, createHeadersFromResource(attachmentResource), HttpStatus.OK);
  }

  @RequestMapping(value = "/message/{messageId}/thumbnail", method = RequestMethod.GET, produces = "*/*")
  @Nonnull
  @ApiOperation(value = "Get a thumbnail of the attachment message with the given messageId. If fallbackToOriginalImage is true, the the "
          + "original image will be returned if just-thumbor services is not available.",
          authorizations = @Authorization("oauth2"))
  public ResponseEntity<Resource> getThumbnail(final @PathVariable("messageId") ChatMessageId messageId,
                                               final @RequestParam(value = "size", required = true, defaultValue = "DESKTOP_SMALL")
                                                       ThumbnailSize size,
                                               final @RequestParam(value = "fallbackToOriginalImage", required = true, defaultValue = "false")
                                                       boolean fallbackToOriginalImage,
                                               final @AuthorizedContext AuthorizationCheckContextWithUserId authContext)
          throws ApiViewException {
    final ChatMessage message = _messageService.getMessageById(messageId, authContext);
    if (!(message instanceof AttachmentChatMessage)) {
      throw new IllegalArgumentApiViewException("Invalid message id " + messageId.toString());
    }
    // The content type is passed to the thumbnail service together with the size's width and
    // height.
    final ChatAttachment attachment = ((AttachmentChatMessage)message).getAttachment();
    final String documentVersionId = attachment.getDocumentVersionId();
    // The thumbnail source URL is derived from the document version of the attachment, not from
    // anything in the request.
    final String imageURL = _chatAttachmentRepository.getThumbnailDownloadUrl(documentVersionId);
    try {
      final String thumbnailUrl = _thumborService.getThumbnailUrl(imageURL, attachment.getContentType(), size.getWidth(), size.getHeight());
      // A null thumbnail URL means no thumbnail could be produced. Without fallback the request
      // fails; with fallback the original attachment is served instead.
      if (thumbnailUrl == null && !fallbackToOriginalImage) {
        throw new IllegalArgumentApiViewException("No thumbnail available.");
      }
      final ResourceWithHeaders thumbnailResource = thumbnailUrl != null
                                                    ? new URLResourceWithHeaders(thumbnailUrl)
                                                    : _chatAttachmentRepository.getByDocumentVersionId(documentVersionId);
      return new ResponseEntity<>(thumbnailResource, createHeadersFromResource(thumbnailResource), HttpStatus.OK);
    }
    catch (final MalformedURLException e) {
      // A MalformedURLException from building the thumbnail URL is turned into a client-facing
      // invalid-argument error.
      throw new IllegalArgumentApiViewException("Invalid imageURL");
    }
  }

  @RequestMapping(value = "/unauthorized/attachment/{documentVersionId}", method = RequestMethod.GET, produces = "*/*")
  @Nonnull
  @ApiOperation(value = "Get attachment within a conversation by it's document id",
          authorizations = @Authorization("oauth2"))
  public ResponseEntity<Resource> getConversationAttachmentUnauthorized(final @PathVariable("documentVersionId") String documentVersionId,
                                                                        final @RequestParam("token") String token)
          throws ApiViewException {
    // This endpoint takes no authorization context. Access rests only on the token being valid for
    // this exact document version id.
    final DocumentAccessTokenId accessToken = new DocumentAccessTokenId(token);
    if (!_documentService.isDocumentAccessTokenValid(accessToken, documentVersionId)) {
      throw new PermissionDeniedApiViewException("The provided document access token " + token + "is invalid for document " + documentVersionId);
    }

    // The resource is only loaded after the token check has passed.
    final ResourceWithHeaders attachmentResource = _chatAttachmentRepository.getByDocumentVersionId(documentVersionId);
    return new ResponseEntity<>(attachmentResource, createHeadersFromResource(attachmentResource), HttpStatus.OK);
  }

  @RequestMapping(value = "/message/{messageId}/attachment/url", method = RequestMethod.GET)
  @Nonnull
  @ApiOperation(value = "Get a url with a document access token for downloading an attachment",
          authorizations = @Authorization("oauth2"))
  public StringLiteral getConversationAttachmentUrl(final @PathVariable("messageId") ChatMessageId messageId,
                                                    final @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
    final ChatMessage message = _messageService.getMessageById(messageId, authContext);
    if (!(message instanceof AttachmentChatMessage)) {
      throw new IllegalArgumentApiException("Invalid message id " + messageId.toString());
    }

    final AttachmentChatMessage attachmentMessage = (AttachmentChatMessage)message;
    final String documentVersionId = attachmentMessage.getAttachment().getDocumentVersionId();
    // The token is bound to this document version. The returned URL embeds it so that the download
    // endpoint without authorization can verify it.
    final DocumentAccessTokenId accessToken = _documentService.createDocumentAccessToken(documentVersionId);
    // A missing token is treated as a server-side failure, not as a client error.
    if (accessToken == null) {
      throw new IllegalStateException("Could not create a document access token.");
    }

    return new StringLiteral(_urlService.getChatAttachmentDownloadUrl(documentVersionId, accessToken));
  }

  @Nonnull
  private MultiValueMap<String, String> createHeadersFromResource(final ResourceWithHeaders resource) {
    return new LinkedMultiValueMap<>(
            Maps.filterKeys(resource.getHeaders(), (@Nullable String key) -> key != null && DOWNLOAD_HEADERS.contains(key.toLowerCase(Locale
                    .ENGLISH))));
  }

  @RequestMapping(value = "/{conversationId}/attachment", method = RequestMethod.GET, produces = "*/*")
  @Nonnull
  @ApiOperation(value = "Get all attachments of a conversation",
          authorizations = @Authorization("oauth2"))
  public HasMoreList<AttachmentChatMessage> getConversationAttachments(@PathVariable("conversationId") final ConversationId conversationId,
                                                                       @RequestParam(value = "limit", defaultValue = "25") final int limit,
                                                                       @Nullable @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @RequestParam(
                                                                               value = "offset",
                                                                               required = false) final DateTime offset,
                                                                       @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    return _messageService.getConversationAttachments(conversationId, limit, offset, null, authContext);
  }

  @RequestMapping(value = "/{conversationId}/settings", method = RequestMethod.GET)
  @ApiOperation(value = "Get the user specific settings of a conversation", position = 19)
  @Nonnull
  public de.braretix.connect.api.message.model.ConversationSettings getConversationSettings(
          @PathVariable("conversationId") final ConversationId conversationId,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The service is asked for a single conversation. A missing entry in the result is reported as
    // a denial of access to that conversation.
    final ImmutableMap<ConversationId, ConversationSettings> settingsMap =
            _messageService.getConversationsSettingsOrDefaults(ImmutableSet.of(conversationId), authContext);

    final ConversationSettings settings = settingsMap.get(conversationId);
    if (settings == null) {
      throw new PermissionDeniedException("User with ID " + authContext.getUserId() + " is not allowed to view the chat " + conversationId);
    }

    return new de.braretix.connect.api.message.model.ConversationSettings(settings.getConversationId(), settings.getParticipantId(),
            settings.isMuted(), settings.isHidden());
  }

  @RequestMapping(value = "/{conversationId}/settings", method = RequestMethod.PUT)
  @ApiOperation(value = "Update the user specific settings of a conversation", position = 20)
  @Nonnull
  public de.braretix.connect.api.message.model.ConversationSettings updateConversationSettings(
          @PathVariable("conversationId") final ConversationId conversationId,
          @RequestBody final de.braretix.connect.api.message.model.ConversationSettings conversationSettings,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // The participant is always the caller. A participant id sent in the request body is not used,
    // so one user cannot change another user's settings.
    final ConversationSettings settingsToUpdate = new ConversationSettings(
            conversationId,
            authContext.getUserId(),
            conversationSettings.isMuted(),
            conversationSettings.isHidden());
    _messageService.setConversationSettings(settingsToUpdate, authContext);

    // The response is built from the values sent for storage, not reloaded from the service.
    return new de.braretix.connect.api.message.model.ConversationSettings(settingsToUpdate.getConversationId(),
            settingsToUpdate.getParticipantId(), settingsToUpdate.isMuted(), settingsToUpdate.isHidden());
  }

  @RequestMapping(value = "/{conversationId}/allowed-actions", method = RequestMethod.GET)
  @ApiOperation(value = "Get the allowed actions on a conversation by the current user", authorizations = @Authorization("oauth2"))
  @Nonnull
  public ConversationAllowedActions getConversationAllowedActions(@PathVariable("conversationId") final ConversationId conversationId,
                                                                  @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
    // may returns the subset of CHECK_ACTIONS the caller is allowed to perform on this
    // conversation, which can be empty.
    final ImmutableSet<Action> allowedActions = authContext.may(conversationId, CHECK_ACTIONS);
    return new ConversationAllowedActions(conversationId, allowedActions);
  }

  @RequestMapping(value = "/{conversationId}/authors", method = RequestMethod.POST)
  @Nonnull
  @ApiOperation(value = "Get authors of a conversation", authorizations = @Authorization("oauth2"))
  public ImmutableMap<ProfileId, Participant> getConversationAuthors(
          @PathVariable("conversationId") final ConversationId conversationId,
          @RequestBody final Set<ProfileId> authorIds,
          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) throws InvalidIdServiceException {
    // The read permission is checked first. Author ids are then validated against the conversation
    // before any participant data is loaded.
    authContext.check(conversationId, StaticAction.CONVERSATION_READ);
    // Profile ids from the body are converted to person ids and de-duplicated by collecting them
    // into a set.
    final ImmutableSet<PersonId> personIds = authorIds.stream().map(ProfileId::asPersonId).collect(ImmutableSet.toImmutableSet());
    _messageService.checkAuthorsOfConversation(conversationId, personIds);
    // The result is keyed by profile id, mapping each requested author to its participant data.
    return _participantConverterFactory.loadParticipantsForPersonIds(personIds, authContext);
  }
}
